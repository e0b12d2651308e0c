package com.seltatra.ads;

/**
 * Plain mutable record. Its fields stay null, 0 or false until assigned.
 */
public class AdData {
    public String token;
    public String url;
    public int priority;
    public boolean clickable;
    public boolean expired;
}
