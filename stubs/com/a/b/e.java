/*
 * Part of the image loader stand-in (see u): the load callback, a() on success, b() on error.
 */
package com.a.b;

public interface e {
    void a();

    void b();
}
