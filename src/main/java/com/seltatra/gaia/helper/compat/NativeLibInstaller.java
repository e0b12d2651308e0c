/*
 * Decides which ABI a guest apk runs with and copies its native libraries. create scans the apk
 * for lib/<abi>/<name>.so entries and keeps the ABIs the device also lists, in the device's order
 * of preference. It takes the first of these as primary, falling back to the running process's ABI
 * when none match. The returned NativeLibInfo later copies that primary ABI's libraries out of the
 * same apk. The static helpers classify ABI lists as 32- or 64-bit by whether a name contains
 * "64".
 */
package com.seltatra.gaia.helper.compat;

import android.os.Build;

import com.seltatra.gaia.remote.ApkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Picks the ABI a guest apk runs with and copies its native libraries (lib/&lt;abi&gt;/*.so). */
public class NativeLibInstaller {

    public static NativeLibInfo create(String packageName, ApkInfo apk) {
        File apkFile = new File(apk.apkPath);
        // Holds each ABI directory name that has at least one .so directly inside it; duplicates
        // collapse.
        Set<String> apkAbis = new HashSet<>();
        try (ZipFile zip = new ZipFile(apkFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    // Only entries exactly three parts deep count. lib/arm64-v8a/libfoo.so yields
                    // arm64-v8a, while lib/arm64-v8a/sub/libfoo.so splits into four parts and is
                    // skipped.
                    String[] parts = name.split("/");
                    if (parts.length == 3) {
                        apkAbis.add(parts[1]);
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable apk has no libraries to copy.
        }
        // The apk's ABIs the device runs, in the device's order of preference.
        List<String> supported = new ArrayList<>();
        for (String abi : Build.SUPPORTED_ABIS) {
            if (apkAbis.contains(abi)) {
                supported.add(abi);
            }
        }
        // Example: the apk has armeabi-v7a and x86, and the device lists arm64-v8a, armeabi-v7a,
        // armeabi. supported becomes [armeabi-v7a] and that is primary. With no matching
        // libraries, primary comes from hostAbi and the supported array stays empty.
        String primary = supported.isEmpty() ? hostAbi() : supported.get(0);
        return new NativeLibInfo(apkFile, primary, supported.toArray(new String[0]));
    }

    /** The ABI this process runs with (no native code of the apk to decide by). */
    private static String hostAbi() {
        // The process counts as 64-bit when os.arch contains 64. An empty list for that width
        // falls back to all supported ABIs, and null results only when the device lists none.
        boolean is64 = System.getProperty("os.arch", "").contains("64");
        String[] abis = is64 ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        if (abis.length == 0) {
            abis = Build.SUPPORTED_ABIS;
        }
        return abis.length > 0 ? abis[0] : null;
    }

    public static String abiToInstructionSet(String abi) {
        if (abi == null) {
            return null;
        }
        // Example: armeabi-v7a gives arm, arm64-v8a gives arm64, and x86_64 passes through
        // unchanged; null stays null.
        switch (abi) {
            case "armeabi":
            case "armeabi-v7a":
                return "arm";
            case "arm64-v8a":
                return "arm64";
            default:
                // x86, x86_64, mips, mips64, riscv64 name their instruction set themselves
                return abi;
        }
    }

    private static boolean is64Bit(String abi) {
        // Any name containing 64 counts as 64-bit, as arm64-v8a and x86_64 do.
        return abi.contains("64");
    }

    /** Whether the preferred (first) ABI is a 64-bit one. */
    public static boolean is64BitAbi(String[] abis) {
        // Only the first entry decides, so [armeabi-v7a, arm64-v8a] counts as not 64-bit.
        return abis != null && abis.length > 0 && is64Bit(abis[0]);
    }

    /**
     * True only when every entry is 64-bit. A null or empty list gives false here, as it does in
     * is32bitOnly.
     */
    public static boolean is64bitOnly(String[] abis) {
        if (abis == null || abis.length == 0) {
            return false;
        }
        for (String abi : abis) {
            if (!is64Bit(abi)) {
                return false;
            }
        }
        return true;
    }

    public static boolean is32bitOnly(String[] abis) {
        if (abis == null || abis.length == 0) {
            return false;
        }
        for (String abi : abis) {
            if (is64Bit(abi)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Result of create: the apk file plus the chosen primary ABI and the matching supported ABIs.
     * getSupportedAbis hands out the stored array itself.
     */
    public static class NativeLibInfo {
        private final File apkFile;
        private final String primaryAbi;
        private final String[] supportedAbis;

        NativeLibInfo(File apkFile, String primaryAbi, String[] supportedAbis) {
            this.apkFile = apkFile;
            this.primaryAbi = primaryAbi;
            this.supportedAbis = supportedAbis;
        }

        public String getPrimaryAbi() {
            return primaryAbi;
        }

        public String[] getSupportedAbis() {
            return supportedAbis;
        }

        public String getInstructionSet() {
            return abiToInstructionSet(primaryAbi);
        }

        /** Copies lib/&lt;primaryAbi&gt;/*.so of the apk into dir; the number copied, or -1 on failure. */
        public int copyNativeLibraries(File dir) {
            // Without a primary ABI there is nothing to copy, which counts as zero libraries
            // rather than a failure.
            if (primaryAbi == null) {
                return 0;
            }
            String prefix = "lib/" + primaryAbi + "/";
            int count = 0;
            byte[] buf = new byte[64 * 1024];
            try (ZipFile zip = new ZipFile(apkFile)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // Skips other ABIs, non-.so entries and anything in a deeper subdirectory, so
                    // each library lands directly in dir under its own file name.
                    if (!name.startsWith(prefix) || !name.endsWith(".so")
                            || name.indexOf('/', prefix.length()) >= 0) {
                        continue;
                    }
                    // dir must already exist, otherwise opening the output fails and the method
                    // returns -1; an existing file of the same name is overwritten.
                    File out = new File(dir, name.substring(prefix.length()));
                    try (InputStream in = zip.getInputStream(entry);
                         OutputStream os = new FileOutputStream(out)) {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                    // The false argument grants read and execute to every user, not only the
                    // owner.
                    out.setReadable(true, false);
                    out.setExecutable(true, false);
                    count++;
                }
            } catch (IOException e) {
                // A failure partway leaves the libraries already copied in dir, and their count is
                // not reported.
                return -1;
            }
            return count;
        }
    }
}
