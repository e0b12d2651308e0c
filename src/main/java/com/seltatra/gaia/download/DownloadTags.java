package com.seltatra.gaia.download;

/** Log tag of the container's download and helper-package lookups. */
public class DownloadTags {
    public static final String TAG = "GaiaDownload";
}
