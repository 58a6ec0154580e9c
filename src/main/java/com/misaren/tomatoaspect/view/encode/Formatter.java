/*
 * Declares a contract that formats text using an int span.
 */
package com.misaren.tomatoaspect.view.encode;

interface Formatter {
    CharSequence format(CharSequence text, int span);
}
