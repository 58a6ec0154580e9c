/*
 * Binds a list row that, when tapped, posts a RefreshPostEvent on RxBus carrying the bound post's
 * type id. The ll_last_time layout is looked up once, at construction.
 */
package com.misaren.tomatoaspect.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.event.RefreshPostEvent;
import com.misaren.tomatoaspect.utils.RxBus;

public class LastTimeHolder extends RecyclerHolder<PostsBean> {

    private LinearLayout mLlLastTime;

    public LastTimeHolder(View itemView) {
        super(itemView);
        mLlLastTime = itemView.findViewById(R.id.ll_last_time);
    }

    @Override
    public void onBindView(final PostsBean postsBean) {
        // The listener is replaced on every bind and captures the final postsBean, so a recycled
        // row always sends the type id of the post it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.post(new RefreshPostEvent(postsBean.getType_id()));
            }
        });
    }
}
