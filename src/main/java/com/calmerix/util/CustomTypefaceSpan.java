package com.calmerix.util;

import android.graphics.Typeface;

import pt.fenvenor.utils.TPTypefaceSpan;

/**
 * Span drawing its text with a given Typeface; the app's name for the library's TPTypefaceSpan.
 */
public class CustomTypefaceSpan extends TPTypefaceSpan {

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family, typeface);
    }
}
