// Stand-in for the outside channel library com.u2020.sdk.mc, which no registry serves. It reads
// the channel that the packaging step wrote into the installed APK: the entry META-INF/mcchannel,
// a properties text with agentId and siteId.
package com.u2020.sdk.mc;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MCReader {
    static final String CHANNEL_ENTRY = "META-INF/mcchannel";

    /**
     * @return the APK's channel, or null where the APK has none or can't be read
     */
    public static Channel getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry(CHANNEL_ENTRY);
            if (entry == null) {
                return null;
            }
            Properties channel = new Properties();
            try (InputStream in = apk.getInputStream(entry)) {
                channel.load(in);
            }
            return new Channel(Integer.parseInt(channel.getProperty("agentId").trim()),
                    Integer.parseInt(channel.getProperty("siteId").trim()));
        } catch (Exception e) {
            return null;
        }
    }
}
