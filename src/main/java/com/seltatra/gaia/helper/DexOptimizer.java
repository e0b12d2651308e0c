package com.seltatra.gaia.helper;

import com.seltatra.gaia.helper.utils.DexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dalvik.system.DexFile;

/**
 * Optimizes the dex code of an installed guest file. What can be done plainly: every classes*.dex
 * of the file is checked (header and checksum; a bad one is an IOException), and on ART the
 * runtime's own loader compiles it (DexFile.loadDex with the output path). dex2oat itself cannot
 * be run by an app, and on a plain JVM (Robolectric) there is no ART, so there only the check runs
 * and no optimized file is written.
 */
public class DexOptimizer {

    public static void optimizeZip(String src, String out, String abi) throws IOException {
        optimize(src, out);
    }

    public static void optimizeApk(String src, String out, String abi) throws IOException {
        optimize(src, out);
    }

    private static void optimize(String src, String out) throws IOException {
        try (ZipFile zip = new ZipFile(src)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.startsWith("classes") || !name.endsWith(".dex") || name.indexOf('/') >= 0) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    if (!DexUtils.isValidDex(DexUtils.readAll(in))) {
                        throw new IOException("Invalid dex " + name + " in " + src);
                    }
                }
            }
        }
        if (System.getProperty("java.vm.name", "").contains("Dalvik")) {
            DexFile.loadDex(src, out, 0).close();
        }
    }
}
