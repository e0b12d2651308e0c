package com.lanrelor.ngallery.cache;

/**
 * A cache the host hands to the gallery through GalleryConfig.
 */
public interface ImageCache {
}
