/*
 * Parses JSON text with org.json and walks the result recursively, so nested objects and arrays at
 * any depth come back as LinkedHashMaps and ArrayLists. The sentinel JSONObject.NULL becomes Java
 * null, and ReflectionUtils can then turn these plain values into typed objects.
 */
package com.fendatro.sdk.net.utilss.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into plain values: a Map for an object, a List for an array, and String,
 * Number, Boolean or null for the rest.
 */
public class JsonSerializer {

	/**
	 * @throws JSONException when the text is not JSON
	 */
	public Object deSerialize(String json) throws JSONException {
		// nextValue reads a single value, so top-level scalars work too: the text 42 gives an
		// Integer 42.
		return toPlain(new JSONTokener(json).nextValue());
	}

	private Object toPlain(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			// LinkedHashMap keeps the keys in the order that keys() yields them.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, toPlain(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toPlain(array.get(i)));
			}
			return list;
		}
		// Example: {"a":null,"b":[1,null]} becomes {a=null, b=[1, null]}.
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
