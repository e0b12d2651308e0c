package com.lanrelor.ngallery.media;

import android.os.AsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Media kinds by file name, for plain and vault names. A vault file is named after its original
 * with VAULT_SUFFIX added ("a.jpg" is stored as "a.jpg.vlt"), so its kind stays readable and
 * decodeName gives the original name back.
 */
public class FileTypeUtils {
    public static final String VAULT_SUFFIX = ".vlt";
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v", "ts", "flv", "wmv", "mpg", "mpeg");
    private static final Map<String, String> MIME_NAMES = new HashMap<>();

    static {
        MIME_NAMES.put("jpg", "jpeg");
        MIME_NAMES.put("3gp", "3gpp");
        MIME_NAMES.put("mkv", "x-matroska");
        MIME_NAMES.put("avi", "x-msvideo");
        MIME_NAMES.put("mov", "quicktime");
        MIME_NAMES.put("ts", "mp2t");
        MIME_NAMES.put("flv", "x-flv");
        MIME_NAMES.put("wmv", "x-ms-wmv");
        MIME_NAMES.put("mpg", "mpeg");
    }

    /**
     * The vault path for a plain media path, not taken yet ("a.jpg" -> "a.jpg.vlt", then
     * "a (1).jpg.vlt"). Null when the path is not media.
     */
    public static String toEncryptedPath(String plainPath) {
        if (!isMedia(plainPath)) {
            return null;
        }
        File file = new File(plainPath + VAULT_SUFFIX);
        String name = new File(plainPath).getName();
        int dot = name.lastIndexOf('.');
        for (int i = 1; file.exists(); i++) {
            file = new File(new File(plainPath).getParentFile(),
                    name.substring(0, dot) + " (" + i + ")" + name.substring(dot) + VAULT_SUFFIX);
        }
        return file.getAbsolutePath();
    }

    /**
     * The original name of a stored file; plain names are returned as they are.
     */
    public static String decodeName(String storedName) {
        if (storedName == null) {
            return null;
        }
        if (!isPlain(storedName)) {
            storedName = storedName.substring(0, storedName.length() - VAULT_SUFFIX.length());
        }
        return storedName.isEmpty() ? null : storedName;
    }

    public static boolean isPlain(String path) {
        return !path.toLowerCase(Locale.US).endsWith(VAULT_SUFFIX);
    }

    public static boolean isImage(String path) {
        return IMAGES.contains(extension(path));
    }

    public static boolean isVideo(String path) {
        return VIDEOS.contains(extension(path));
    }

    public static boolean isMedia(String path) {
        return isImage(path) || isVideo(path);
    }

    public static boolean isEncryptedImage(String path) {
        return !isPlain(path) && isImage(path);
    }

    public static boolean isImageType(String path) {
        return isImage(path);
    }

    public static boolean isImageFile(String path) {
        return isImage(path);
    }

    public static boolean isVideoType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static String getMimeType(String path) {
        String ext = extension(path);
        String name = MIME_NAMES.containsKey(ext) ? MIME_NAMES.get(ext) : ext;
        if (IMAGES.contains(ext)) {
            return "image/" + name;
        }
        if (VIDEOS.contains(ext)) {
            return "video/" + name;
        }
        return null;
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    /**
     * The extension of the original name, lower case ("" when there is none).
     */
    private static String extension(String path) {
        String name = decodeName(new File(path).getName());
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
