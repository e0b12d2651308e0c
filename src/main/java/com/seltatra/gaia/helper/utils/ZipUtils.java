package com.seltatra.gaia.helper.utils;

import com.seltatra.gaia.exception.DiskNoSpaceException;
import com.seltatra.gaia.helper.compat.NativeLibInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Dex zips of the install and where their optimized code goes. */
public class ZipUtils {

    /**
     * Writes the dex entries (name to contents) into a new zip at path; false when there are none.
     * A full disk is a DiskNoSpaceException, any other write failure a RuntimeException.
     */
    public static boolean writeDexZip(String path, Map<String, byte[]> dexEntries) throws DiskNoSpaceException {
        if (dexEntries.isEmpty()) {
            return false;
        }
        try {
            FileUtils.prepareFilePath(path);
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path))) {
                for (Map.Entry<String, byte[]> e : dexEntries.entrySet()) {
                    out.putNextEntry(new ZipEntry(e.getKey()));
                    out.write(e.getValue());
                    out.closeEntry();
                }
            }
            return true;
        } catch (IOException e) {
            IOException checked = DiskNoSpaceException.check(e);
            if (checked instanceof DiskNoSpaceException) {
                throw (DiskNoSpaceException) checked;
            }
            throw new RuntimeException("Unable to write " + path, e);
        }
    }

    /** oat/&lt;isa&gt;/&lt;name&gt;.odex beside the file, as the system lays out optimized code. */
    public static String getOptimizedPath(File file, String packageName, String abi) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(file.getParentFile(),
                "oat/" + NativeLibInstaller.abiToInstructionSet(abi) + "/" + base + ".odex").getAbsolutePath();
    }
}
