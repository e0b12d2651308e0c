/*
 * Lists the top-level dex entries of a zip archive when it is opened, then reads their bytes on
 * demand by reopening the file. open scans the entry names once, and hasDexEntries and
 * getDexEntries rely on that list, so entries added to the file later are not seen. hasOatFor only
 * checks the file system next to the archive and never reads the zip.
 */
package com.seltatra.gaia.install;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The dex entries (classes*.dex) of an apk or jar, and whether the system holds oat code for it. */
class DexArchive {

    private final File file;
    private final List<String> dexNames;

    private DexArchive(File file, List<String> dexNames) {
        this.file = file;
        this.dexNames = dexNames;
    }

    static DexArchive open(File file) {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Only root-level names are kept: "classes.dex" and "classes2.dex" match, while
                // "assets/classes.dex" does not because of its slash.
                if (name.startsWith("classes") && name.endsWith(".dex") && name.indexOf('/') < 0) {
                    names.add(name);
                }
            }
        } catch (IOException e) {
            // An unreadable or non-zip file surfaces as an unchecked RuntimeException, so open
            // declares no checked exceptions.
            throw new RuntimeException("Unable to read " + file, e);
        }
        return new DexArchive(file, names);
    }

    /** Whether the system compiled this file for the instruction set: oat/&lt;isa&gt;/&lt;name&gt;.odex beside it. */
    boolean hasOatFor(String instructionSet) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension after the last dot is dropped. For example, /data/app/x/base.apk with
        // "arm64" is checked at /data/app/x/oat/arm64/base.odex. A name with no dot, or whose only
        // dot comes first, is kept whole.
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(file.getParentFile(), "oat/" + instructionSet + "/" + base + ".odex").isFile();
    }

    boolean hasDexEntries() {
        return !dexNames.isEmpty();
    }

    /** Entry name to contents of every dex entry. */
    Map<String, byte[]> getDexEntries() {
        // LinkedHashMap keeps the entries in the order open found them.
        Map<String, byte[]> result = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile(file)) {
            // One 64 KiB buffer is reused for every entry, but each entry is held whole in memory.
            byte[] buf = new byte[64 * 1024];
            for (String name : dexNames) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                result.put(name, out.toByteArray());
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to read dex of " + file, e);
        }
        return result;
    }
}
