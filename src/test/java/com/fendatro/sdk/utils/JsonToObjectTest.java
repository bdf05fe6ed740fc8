/*
 * Checks that CommonUtils.jsonToObject, given a TypeDiscoverInfo made from a class or from a
 * generic field type, fills the private fields of plain nested classes from JSON text. It also
 * checks that bad input reaches the caller as an exception. Player and Item are only mapping
 * targets, and the test reads their fields back directly.
 */
package com.fendatro.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fendatro.sdk.net.utilss.reflection.TypeDiscoverInfo;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonToObjectTest {

    /**
     * Its fields cover a string, an int, a long beyond the int range, a boolean, a nested object,
     * a generic list and an initialized field that the JSON never names. The assertion on title
     * expects the object to be built so this initializer runs, and expects absent keys to leave
     * fields untouched.
     */
    static class Player {
        private String name;
        private int level;
        private long score;
        private boolean vip;
        private Item weapon;
        private List<Item> items;
        private String title = "kept";
    }

    static class Item {
        private String id;
        private double weight;
    }

    @Test
    public void buildsNestedObjectsAndLists() throws Exception {
        // The text also carries an unknown key that must be skipped. The weapon's weight 2 is a
        // JSON integer that must land in a double, and the second item has no weight, so it stays
        // 0.
        Player player = (Player) CommonUtils.jsonToObject(new TypeDiscoverInfo(Player.class),
                "{\"name\":\"ann\",\"level\":3,\"score\":12345678901,\"vip\":true,\"unknown\":1,"
                        + "\"weapon\":{\"id\":\"sword\",\"weight\":2},"
                        + "\"items\":[{\"id\":\"a\",\"weight\":0.5},{\"id\":\"b\"}]}");
        assertEquals("ann", player.name);
        assertEquals(3, player.level);
        // 12345678901 exceeds Integer.MAX_VALUE (2147483647), so this shows the value is read as a
        // full long, not narrowed to an int.
        assertEquals(12345678901L, player.score);
        assertTrue(player.vip);
        assertEquals("kept", player.title);
        assertEquals("sword", player.weapon.id);
        assertEquals(2.0, player.weapon.weight, 0);
        assertEquals(2, player.items.size());
        assertEquals(0.5, player.items.get(0).weight, 0);
        assertEquals("b", player.items.get(1).id);

        // The field's generic type is the parameterized List<Item>, which carries the element
        // class, so a top-level JSON array maps to a list of Item.
        @SuppressWarnings("unchecked")
        List<Item> items = (List<Item>) CommonUtils.jsonToObject(
                new TypeDiscoverInfo(Player.class.getDeclaredField("items").getGenericType()), "[{\"id\":\"c\"}]");
        assertEquals("c", items.get(0).id);
    }

    @Test
    public void failuresGoToTheCaller() {
        // Truncated text is expected as org.json's JSONException. A string where an int belongs,
        // or an object where a string belongs, is expected as IllegalArgumentException rather than
        // a partly filled object.
        assertThrows(JSONException.class,
                () -> CommonUtils.jsonToObject(new TypeDiscoverInfo(Player.class), "{\"name\":"));
        assertThrows(IllegalArgumentException.class,
                () -> CommonUtils.jsonToObject(new TypeDiscoverInfo(Player.class), "{\"level\":\"high\"}"));
        assertThrows(IllegalArgumentException.class,
                () -> CommonUtils.jsonToObject(new TypeDiscoverInfo(Player.class), "{\"name\":{\"first\":\"ann\"}}"));
    }
}
