package com.duapps.ad.entity.data;

/**
 * The server's record of one ad.
 */
public class AdEntity {
}
