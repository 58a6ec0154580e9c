/*
 * Shows a post as a row with a source line, a title, a relative time and one image, the first in
 * the post's image list. Views are found and the click listener is attached once, in the
 * constructor; onBindView fills in content on each bind.
 */
package com.misaren.tomatoaspect.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.interfaces.OnPostListener;
import com.misaren.tomatoaspect.utils.TimeUtils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;
import com.misaren.tomatoaspect.utils.app.UMengUtils;

public class PostImageHolder extends RecyclerHolder<PostsBean> {

    private TextView tvAuthor;
    private TextView mTvTitle;
    private TextView mTvTime;
    private ImageView mIvImage;

    public PostImageHolder(View itemView, final OnPostListener listener) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mIvImage = itemView.findViewById(R.id.iv_image);
        mTvTime = itemView.findViewById(R.id.tv_time);
        tvAuthor = itemView.findViewById(R.id.tv_author);

        // Unlike the gallery row, every click records the analytics event, even with no listener;
        // only the position callback depends on the listener being present.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.article(MainApp.getInstance());
                if (listener != null)
                    listener.onPostClick(getAdapterPosition());
            }
        });
    }

    @Override
    public void onBindView(PostsBean post) {
        tvAuthor.setText(itemView.getContext().getString(R.string.source_video, post.getMedia_name()));
        mTvTitle.setText(post.getTitle());
        // The creation time passes through TimeUtils.fromToday before display.
        mTvTime.setText(TimeUtils.fromToday(post.getCreate_time()));
        // Index 0 is read directly, so bound posts are expected to carry at least one image.
        GlideUtils.loadImageView(itemView.getContext(), post.getImages().get(0), mIvImage);
    }

}
