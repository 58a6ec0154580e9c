/*
 * Shows one text-only PostsBean: author line, title, abstract and a time relative to today. The
 * click listener is set once in the constructor and reads getAdapterPosition at click time, so it
 * stays correct as the holder is rebound to other posts.
 */
package com.misaren.tomatoaspect.holder;

import android.view.View;
import android.widget.TextView;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.interfaces.OnPostListener;
import com.misaren.tomatoaspect.utils.TimeUtils;
import com.misaren.tomatoaspect.utils.app.UMengUtils;

/**
 * 纯文字文章
 */
public class PostHolder extends RecyclerHolder<PostsBean> {

    private TextView tvAuthor;
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvTime;

    public PostHolder(View itemView, final OnPostListener listener) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvContent = itemView.findViewById(R.id.tv_content);
        mTvTime = itemView.findViewById(R.id.tv_time);
        tvAuthor = itemView.findViewById(R.id.tv_author);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent on every click, even when no listener is set.
                UMengUtils.article(MainApp.getInstance());
                if (listener != null)
                    listener.onPostClick(getAdapterPosition());
            }
        });
    }

    @Override
    public void onBindView(PostsBean post) {
        // source_video is a format string filled with the media name.
        tvAuthor.setText(itemView.getContext().getString(R.string.source_video, post.getMedia_name()));
        mTvTitle.setText(post.getTitle());
        mTvContent.setText(post.getAbstractX());
        mTvTime.setText(TimeUtils.fromToday(post.getCreate_time()));
    }

}
