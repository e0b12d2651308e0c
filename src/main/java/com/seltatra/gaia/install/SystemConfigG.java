/*
 * Builds, once per process, a map from shared library name to jar path by parsing every library
 * element in the XML files of /system/etc/permissions. getInstance creates the single instance
 * under the class lock, and the constructor does all the reading. The first call therefore pays
 * for the parsing, and later calls reuse the map.
 */
package com.seltatra.gaia.install;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The framework shared libraries of the device (library name -> jar path), read from the
 * {@code <library name= file=>} entries of the permission files, as the system's own config does.
 */
public class SystemConfigG {

    private static SystemConfigG sInstance;

    private final Map<String, String> mSharedLibraries = new HashMap<>();

    public static synchronized SystemConfigG getInstance() {
        if (sInstance == null) {
            sInstance = new SystemConfigG();
        }
        return sInstance;
    }

    private SystemConfigG() {
        // Only files directly in this directory are read; the isFile check skips subdirectories.
        readPermissions(new File("/system/etc/permissions"));
    }

    public Map<String, String> getSharedLibraries() {
        // The live map is returned, so a change made by one caller is seen by every later caller.
        return mSharedLibraries;
    }

    private void readPermissions(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory, which leaves the map empty.
        if (files == null) return;
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(".xml")) {
                readPermissionsFile(f);
            }
        }
    }

    private void readPermissionsFile(File file) {
        try (FileReader reader = new FileReader(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "library".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String path = parser.getAttributeValue(null, "file");
                    if (name != null && path != null) {
                        // When two files name the same library, the one read later wins, and
                        // listFiles gives no fixed order.
                        mSharedLibraries.put(name, path);
                    }
                }
            }
        } catch (Exception e) {
            // A parse error stops only this file; entries it already added stay in the map.
            e.printStackTrace();
        }
    }
}
