package com.lanrelor.ngallery.util;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A media file's thumbnail lives in the thumbnail directory under a name derived from its path.
 */
public class ThumbnailHelper {
    public static File getThumbnailFile(File thumbDir, String mediaPath) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(mediaPath.getBytes("UTF-8"));
            return new File(thumbDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
