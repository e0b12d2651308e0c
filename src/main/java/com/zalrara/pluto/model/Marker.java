/*
 * Declares no members, so implementing it only tags a type.
 */
package com.zalrara.pluto.model;

public interface Marker {
}
