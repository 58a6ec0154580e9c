/*
 * Binds a video post row: a circle-cropped media avatar, the first image as the cover, the title,
 * the video duration, a source line and a capped comment badge. Unlike the gallery and image rows,
 * this holder sets every click listener inside onBindView, and each listener captures the bound
 * post, so each bind replaces them. Three areas open WebViewCommentActivity with identical
 * arguments. The avatar and the source text open FollowUserActivity only when Utils.loginIfNeed
 * returns false, and the share icon opens a share dialog.
 */
package com.misaren.tomatoaspect.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.activity.mine.FollowUserActivity;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.DialogUtils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;

public class PostVideoHolder extends RecyclerHolder<PostsBean> {

    private TextView mTitle;
    private LinearLayout mActionCommentLayout;
    private ImageView mIvAuthorText;
    private ImageView mIvShareVideo;
    private TextView mTvAuthorText;
    private RelativeLayout mRlAuthor;
    private LinearLayout mLlRootView;
    private TextView mTvUnreadCount;
    private ImageView mIvMediaAvatar;
    private TextView mTvTime;

    /**
     * The constructor only looks up views; no listener is attached until onBindView.
     */
    public PostVideoHolder(View itemView) {
        super(itemView);

        mLlRootView = itemView.findViewById(R.id.ll_root_view);
        mTitle = itemView.findViewById(R.id.title);
        mIvMediaAvatar = itemView.findViewById(R.id.iv_media_avatar);
        mTvTime = itemView.findViewById(R.id.tv_time);
        mRlAuthor = itemView.findViewById(R.id.rl_author);
        mIvAuthorText = itemView.findViewById(R.id.iv_author_text);
        mTvAuthorText = itemView.findViewById(R.id.tv_author_text);
        mActionCommentLayout = itemView.findViewById(R.id.action_commont_layout);
        mTvUnreadCount = itemView.findViewById(R.id.tv_unread_count);
        mIvShareVideo = itemView.findViewById(R.id.iv_share_video);

    }

    @Override
    public void onBindView(final PostsBean post) {

        // mIvAuthorText gets the media avatar cropped to a circle, while mIvMediaAvatar gets the
        // first post image as the video cover.
        GlideUtils.cropCircleLoadImageView(itemView.getContext(), post.getMedia_avatar(), mIvAuthorText);
        GlideUtils.loadImageViewVideo(itemView.getContext(), post.getImages().get(0), mIvMediaAvatar);
        mTitle.setText(post.getTitle());
        // This time view shows the video duration, not a creation time.
        mTvTime.setText(post.getVideo_duration());
        mTvAuthorText.setText(itemView.getContext().getString(R.string.source_video,post.getMedia_name()));
        int mCommentCount = post.getComment_count();
        // A count of 0 or less hides the badge, and 1 to 99998 shows the plain number, so 42 shows
        // as 42. Counts of 99999 and above are capped, so 120000 shows as 99999+.
        if (mCommentCount > 0) {
            mTvUnreadCount.setVisibility(View.VISIBLE);
            if (mCommentCount >= 99999)
                mTvUnreadCount.setText(String.valueOf(99999) + "+");
            else
                mTvUnreadCount.setText(String.valueOf(mCommentCount));
        } else
            mTvUnreadCount.setVisibility(View.GONE);

        // With an empty image list, the fixed default image URL is passed as the image argument.
        // The root and author-row clicks below use the same fallback and the same trailing true,
        // true flags.
        mActionCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewCommentActivity.start(itemView.getContext(), post.getUrl(),
                        post.getImages().size() == 0 ? "http://download.tomato-app.example/img/tomato.png" : post.getImages().get(0),
                        post.getAbstractX(), post.getId(), true, true, post);
            }
        });
        mIvAuthorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FollowUserActivity opens only when Utils.loginIfNeed returns false; when it
                // returns true, nothing more happens in this handler.
                if(!Utils.loginIfNeed(itemView.getContext())){
                    FollowUserActivity.start(itemView.getContext(),post.getMedia_id(),post.getMedia_avatar(),post.getMedia_name());
                }
            }
        });
        mTvAuthorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same login gate and the same arguments as the avatar click, so the
                // avatar and the source text behave alike.
                if(!Utils.loginIfNeed(itemView.getContext())){
                    FollowUserActivity.start(itemView.getContext(),post.getMedia_id(),post.getMedia_avatar(),post.getMedia_name());
                }
            }
        });
        mLlRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewCommentActivity.start(itemView.getContext(), post.getUrl(),
                        post.getImages().size() == 0 ? "http://download.tomato-app.example/img/tomato.png" : post.getImages().get(0),
                        post.getAbstractX(), post.getId(), true, true, post);
            }
        });
        mRlAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewCommentActivity.start(itemView.getContext(), post.getUrl(),
                        post.getImages().size() == 0 ? "http://download.tomato-app.example/img/tomato.png" : post.getImages().get(0),
                        post.getAbstractX(), post.getId(), true, true, post);
            }
        });

        mIvShareVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is cast to Activity, so this row has to be hosted with an
                // Activity context for the share dialog to open.
                DialogUtils.shareUDialog((Activity) itemView.getContext(),
                        post.getTitle(), post.getUrl(),
                        post.getImages().get(0), post.getAbstractX(),
                        post.getId(), false);
            }
        });

    }
}
