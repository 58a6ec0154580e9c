/*
 * Three callbacks, each given a from and a to index, for moves.
 */
package com.misaren.tomatoaspect.listener;

public interface OnChannelListener
{
    void onItemMove(int from, int to);

    void onMoveToMyChannel(int from, int to);

    void onMoveToOtherChannel(int from, int to);
}
