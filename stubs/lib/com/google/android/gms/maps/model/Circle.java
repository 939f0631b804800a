package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Circle, which the API interfaces name as a result type: a plain class with no
 * members. Not the library's code.
 */
public final class Circle {
}
