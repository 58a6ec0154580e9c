/*
 * Wraps a String in a CSString CharSequence, and gives back null for null input.
 */
package com.misaren.tomatoaspect.data.axml.utils;

public class Cast {
    public static final CharSequence toCharSequence(String string) {
        return string == null ? null : new CSString(string);
    }
}
