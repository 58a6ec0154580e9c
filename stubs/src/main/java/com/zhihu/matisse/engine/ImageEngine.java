// Replacement for Matisse (com.zhihu.matisse), which no registry serves: the image loader the app
// hands to the picker. The picker here is the system's, which draws its own thumbnails, so the
// engine is held but never asked to load anything.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
