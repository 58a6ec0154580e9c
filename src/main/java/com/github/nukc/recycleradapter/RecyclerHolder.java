/*
 * Base view holder that keeps its item view and requires subclasses to bind one data item of type
 * T in onBindView.
 */
package com.github.nukc.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerHolder<T> extends RecyclerView.ViewHolder{

    public RecyclerHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindView(T data);
}
