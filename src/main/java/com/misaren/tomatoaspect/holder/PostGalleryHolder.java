/*
 * Shows a post as a row with a source line, a title, a relative time and three images, which
 * GlideUtils loads into the left, center and right views. Views are found once in the constructor,
 * which also attaches the single click listener; onBindView only fills in content. When a listener
 * was given, a click records an analytics event, reports the adapter position to the listener, and
 * then stops the shared video player.
 */
package com.misaren.tomatoaspect.holder;

import android.content.Context;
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
import com.misaren.tomatoaspect.view.video.NiceVideoPlayerManager;

public class PostGalleryHolder extends RecyclerHolder<PostsBean> {

    private TextView tvAuthor;
    private TextView mTvTitle;
    private TextView mTvTime;
    private ImageView mIvLeft;
    private ImageView mIvCenter;
    private ImageView mIvRight;

    public PostGalleryHolder(View itemView, final OnPostListener listener) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mIvLeft = itemView.findViewById(R.id.iv_image_left);
        mIvCenter = itemView.findViewById(R.id.iv_image_center);
        mIvRight = itemView.findViewById(R.id.iv_image_right);
        mTvTime = itemView.findViewById(R.id.tv_time);
        tvAuthor = itemView.findViewById(R.id.tv_author);

        // The listener is set once here rather than on each bind, so it reads getAdapterPosition
        // at click time and reports whichever item the recycled row holds then.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    UMengUtils.article(MainApp.getInstance());
                    listener.onPostClick(getAdapterPosition());
                    // This runs after onPostClick, so any playing video is stopped once the
                    // listener has handled the click.
                    NiceVideoPlayerManager.instance().stop();
                }
            }
        });
    }

    @Override
    public void onBindView(PostsBean post) {
        // The media name is formatted into the source_video string resource.
        tvAuthor.setText(itemView.getContext().getString(R.string.source_video, post.getMedia_name()));
        mTvTitle.setText(post.getTitle());
        mTvTime.setText(TimeUtils.fromToday(post.getCreate_time()));
        final Context context = itemView.getContext();
        // Images 0, 1 and 2 fill the three views in order, so a bound post needs at least three
        // entries in its image list.
        GlideUtils.loadImageView(context, post.getImages().get(0), mIvLeft);
        GlideUtils.loadImageView(context, post.getImages().get(1), mIvCenter);
        GlideUtils.loadImageView(context, post.getImages().get(2), mIvRight);
    }

}
