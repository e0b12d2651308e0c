package com.duapps.ad;

/**
 * The data an ad item is filled from.
 */
public class AdData {
}
