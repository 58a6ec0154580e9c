/*
 * Binds a recommended video row: a cover image, the title, the relative creation time, the
 * duration, a source line and a comment count with a suffix. Views are found once in the
 * constructor. onBindView sets the content and attaches two listeners, one for the share icon and
 * one for the row, both capturing the bound post. Tapping the row opens WebViewCommentActivity,
 * and the share icon opens a share dialog with the post's title, URL, image and abstract.
 */
package com.misaren.tomatoaspect.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.utils.TimeUtils;
import com.misaren.tomatoaspect.utils.app.DialogUtils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;

public class PostVideoRecommendHolder extends RecyclerHolder<PostsBean> {

    private TextView mTvViewDiver;
    private ImageView mIvMediaAvatar;
    private TextView mTvTime;
    private TextView mTvAuthor;
    private TextView mTvCateTime;
    private TextView mTvCommentSize;
    private LinearLayout mLlRootView;
    private ImageView mIvShare;

    public PostVideoRecommendHolder(View itemView) {
        super(itemView);
        mTvViewDiver = itemView.findViewById(R.id.tv_view_diver);
        mLlRootView = itemView.findViewById(R.id.ll_root_view);
        mIvMediaAvatar = itemView.findViewById(R.id.iv_media_avatar);
        mTvTime = itemView.findViewById(R.id.tv_time);
        mTvAuthor = itemView.findViewById(R.id.tv_author);
        mTvCateTime = itemView.findViewById(R.id.tv_cate_time);
        mTvCommentSize = itemView.findViewById(R.id.tv_comment_size);
        mIvShare = itemView.findViewById(R.id.iv_share);
    }

    @Override
    public void onBindView(final PostsBean post) {
        // A null post leaves every view and listener as an earlier bind set them.
        if (post != null) {
            // Without an image the fixed default image stands in, here and in both actions below.
            GlideUtils.loadImageViewVideo(itemView.getContext(), post.getImages().size() == 0 ? "http://download.tomato-app.example/img/tomato.png" : post.getImages().get(0), mIvMediaAvatar);
            // mTvViewDiver holds the title, and mTvCateTime holds the relative creation time.
            mTvViewDiver.setText(post.getTitle());
            mTvCateTime.setText(TimeUtils.fromToday(post.getCreate_time()));
            mTvTime.setText(post.getVideo_duration());
            mTvAuthor.setText(itemView.getContext().getString(R.string.source_video, post.getMedia_name()));
            int mCommentCount = post.getComment_count();
            // A count of zero or less hides the label, and 1 to 99998 shows the number with the 评
            // suffix, so 7 becomes 7评. Counts of 99999 and above show as 99999+评.
            if (mCommentCount > 0) {
                mTvCommentSize.setVisibility(View.VISIBLE);
                if (mCommentCount >= 99999) {
                    mTvCommentSize.setText(String.valueOf(99999) + "+评");
                } else {
                    mTvCommentSize.setText(String.valueOf(mCommentCount) + "评");
                }
            } else {
                mTvCommentSize.setVisibility(View.GONE);
            }

            mIvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast to Activity requires an Activity-hosted list. As in the video row's
                    // share, false is the last argument.
                    DialogUtils.shareUDialog((Activity) itemView.getContext(),
                            post.getTitle(), post.getUrl(),
                            post.getImages().size() == 0 ? "http://download.tomato-app.example/img/tomato.png" : post.getImages().get(0), post.getAbstractX(),
                            post.getId(), false);
                }
            });

            mLlRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arguments and flags match the video row's comment and root clicks, so
                    // both row types open the comment page the same way.
                    WebViewCommentActivity.start(itemView.getContext(), post.getUrl(),
                            post.getImages().size() == 0 ? "http://download.tomato-app.example/img/tomato.png" : post.getImages().get(0),
                            post.getAbstractX(), post.getId(), true, true, post);
                }
            });
        }
    }

}
