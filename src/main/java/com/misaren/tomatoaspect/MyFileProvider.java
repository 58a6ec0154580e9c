package com.misaren.tomatoaspect;

import android.support.v4.content.FileProvider;

/**
 * Adds no behaviour to FileProvider; it only gives the app a provider class of its own.
 */
public class MyFileProvider extends FileProvider {
}
