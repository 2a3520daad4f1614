/*
 * Part of the image loader stand-in (see u): the network policy; OFFLINE serves from the caches
 * only.
 */
package com.a.b;

public enum r {
    OFFLINE
}
