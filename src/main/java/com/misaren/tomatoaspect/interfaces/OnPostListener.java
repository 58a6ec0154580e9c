/*
 * Callback that receives the int position of a clicked post.
 */
package com.misaren.tomatoaspect.interfaces;

public interface OnPostListener {
    void onPostClick(int position);
}
