/*
 * Stand-in for Flexbox's direction values: the app lays its boxes out in rows, the one direction
 * the FlexboxLayout stand-in knows.
 */
package com.google.android.flexbox;

public @interface FlexDirection {
    int ROW = 0;
}
