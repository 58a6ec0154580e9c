/*
 * Shows the user's favorites as a paged, pull-to-refresh list. getPosts fetches one page of
 * Favorites from PostsRepository for the current mPage. It replaces the adapter contents for page
 * 1 and appends for later pages; load-more, refresh and retry adjust mPage before calling it. The
 * adapter's getItemHolder picks one of four holders from whether the post has video and how many
 * images it has. The three non-video holders report taps through the shared OnPostListener, which
 * opens the comment web page. StateView switches between loading, empty, retry and content, and a
 * floating button scrolls back to the top.
 */
package com.misaren.tomatoaspect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.github.nukc.stateview.StateView;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.adapter.base.WrapperAdapter;
import com.misaren.tomatoaspect.data.collection.Favorites;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.TimeUtils;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.app.DialogUtils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;
import com.misaren.tomatoaspect.utils.app.UMengUtils;
import com.misaren.tomatoaspect.view.SimpleDividerDecoration;
import com.misaren.tomatoaspect.view.video.NiceVideoPlayerManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class PostListActivity extends BaseActivity {
    private static final String TAG = LogHelper.makeLogTag("PostListActivity");
    /**
     * Page number last requested: 0 until the first load-more or refresh, then counted from 1.
     * Load-more increments it, refresh resets it to 1, and a failed request above page 1 steps it
     * back so the same page is asked for again.
     */
    private int mPage;
    private RecyclerView mRecyclerView;
    private WrapperAdapter<Favorites> mWrapperAdapter;
    private StateView stateView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton mIvTop;
    /**
     * Given to WrapperAdapter. The three non-video holders take an OnPostListener in their
     * constructors and call it with the tapped position; PostVideoRecommendHolder takes none and
     * opens the page itself.
     */
    private OnPostListener mOnPostListener = new OnPostListener() {
        @Override
        public void onPostClick(int position) {
            Favorites postsListItem = mWrapperAdapter.getItem(position);
            Favorites.PostBean post = postsListItem.getPost();
            // A favorite without a post is ignored. Video posts pass an extra true to the comment
            // page. The first image serves as the cover, with a fixed fallback URL when the list
            // is empty or missing.
            if (post != null) {
                if (post.getHas_video()) {
                    WebViewCommentActivity.start(PostListActivity.this, post.getUrl(), post.getImages() != null && post.getImages().size() != 0 ? post.getImages().get(0) : "http://download.example/img/tomato.png",
                            post.getAbstractX(), post.getId(), true, true);
                } else {
                    WebViewCommentActivity.start(PostListActivity.this, post.getUrl(), post.getImages() != null && post.getImages().size() != 0 ? post.getImages().get(0) : "http://download.example/img/tomato.png",
                            post.getAbstractX(), post.getId(), true);
                }
            }
        }
    };

    /**
     * Starts the list with no extras; everything it shows is fetched after creation.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PostListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mRecyclerView = findViewById(R.id.recycler);
        mIvTop = findViewById(R.id.iv_top);
        setToolbar("我的收藏");
        stateView = StateView.inject(this);
        stateView.showLoading();
        // The retry and refresh callbacks installed here read mWrapperAdapter when they run, so
        // calling setListener before getLoad assigns it works only because those callbacks fire
        // later.
        setListener();
        // No request is made here; data is requested only from onLoadMore, pull-to-refresh or
        // retry.
        getLoad();
    }

    private void setListener() {
        mIvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast relies on the LinearLayoutManager that getLoad sets.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // The top button appears only when scrolling stops away from the first item and
                // hides as soon as dragging starts; SCROLL_STATE_SETTLING leaves it unchanged.
                switch (newState) {
                    //当前状态滑动停止
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (firstVisibleItem == 0) {
                            mIvTop.setVisibility(View.GONE);
                        } else {
                            mIvTop.setVisibility(View.VISIBLE);
                        }
                        break;
                    //当前状态开始滑动
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mIvTop.setVisibility(View.GONE);
                        break;
                }
            }
        });
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retry calls getPosts without changing mPage, so it re-requests whatever page
                // mPage holds; pull-to-refresh asks for page 1. Load-more is re-enabled first in
                // case an empty page turned it off.
                mWrapperAdapter.setLoadMoreEnabled(true);
                getPosts();
            }
        });
        //下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //延迟刷新
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWrapperAdapter.setLoadMoreEnabled(true);
                        // Resetting to page 1 makes getPosts replace the whole list instead of
                        // appending to it.
                        mPage = 1;
                        getPosts();
                    }
                }, 500);
            }
        });
    }

    private void getLoad() {
        // Anonymous adapter whose getItemHolder chooses a layout and holder class for each item
        // and whose onLoadMore drives paging.
        mWrapperAdapter = new WrapperAdapter<Favorites>(mOnPostListener) {
            @Override
            public ItemWrapper getItemHolder(int position) {
                Favorites postsListItem = getItem(position);
                Favorites.PostBean post = postsListItem.getPost();
                // getPost() must be non-null here, unlike in onPostClick. Video posts skip the
                // image-count check; PostVideoRecommendHolder falls back to a fixed cover when a
                // video post has no image.
                if (post.getHas_video()) {
                    return new ItemWrapper(R.layout.item_post_video_recommend, PostVideoRecommendHolder.class);
                } else {
                    if (post.getImages() == null || post.getImages().size() == 0) {
                        return new ItemWrapper(R.layout.item_post, PostHolder.class);
                    } else {
                        // Example: one image gives the single-image layout, and three images give
                        // the three-image gallery.
                        if (post.getImages().size() == 1) {
                            return new ItemWrapper(R.layout.item_post_image, PostImageHolder.class);
                        } else if (post.getImages().size() == 3) {
                            return new ItemWrapper(R.layout.item_post_gallery, PostGalleryHolder.class);
                        }
                    }
                }
                // Two images, or four or more, have no matching layout and get the plain text
                // layout.
                return new ItemWrapper(R.layout.item_post, PostHolder.class);
            }

            @Override
            public void onLoadMore() {
                // mPage starts at 0, so the first load-more after creation asks for page 1, and
                // getPosts treats that result as a fresh list.
                mPage++;
                getPosts();
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this));
        mRecyclerView.setAdapter(mWrapperAdapter);
    }


    //获取收藏数据
    private void getPosts() {
        // getFavorites is given the current mPage, and both callbacks read mPage again when they
        // run to choose between replacing and appending. The Disposable is handed to addDisposable
        // from BaseActivity.
        Disposable disposable = PostsRepository.getFavorites(mPage)
                .subscribe(new Consumer<List<Favorites>>() {
                    @Override
                    public void accept(List<Favorites> data) {
                        // Both callbacks stop the refresh spinner first, whichever action started
                        // the request.
                        mSwipeRefreshLayout.setRefreshing(false);
                        //移除错误提示
                        stateView.showContent();
                        // Page 1 replaces the list: an empty result shows the empty state,
                        // otherwise refresh swaps in the data. A later empty page turns load-more
                        // off so reaching the end stops requesting, and addAll still runs with
                        // that empty list.
                        if (mPage == 1) {
                            if (data.size() == 0) {
                                stateView.showEmpty();
                            } else {
                                mWrapperAdapter.refresh(data);
                            }
                        } else {
                            if (data.size() == 0)
                                mWrapperAdapter.setLoadMoreEnabled(false);
                            mWrapperAdapter.addAll(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        //如果不是第一页就减一
                        if (mPage > 1) {
                            mPage--;
                        }
                        LogHelper.e(TAG, throwable);
                        ToastUtils.show(throwable);
                        // With nothing on screen the full-screen retry view appears. Otherwise the
                        // adapter's isLoadFailed is called and the loaded items stay visible.
                        if (mWrapperAdapter.getCount() == 0) {
                            stateView.showRetry();
                        } else {
                            mWrapperAdapter.isLoadFailed();
                        }
                    }
                });
        addDisposable(disposable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops whatever the shared NiceVideoPlayerManager instance is playing.
        NiceVideoPlayerManager.instance().stop();
    }


    /**
     * Callback from the item holders to the activity, carrying the adapter position of the tapped
     * row.
     */
    interface OnPostListener {
        void onPostClick(int position);
    }

    /**
     * Text-only row, used for posts with no images and for image counts that have no layout of
     * their own.
     */
    static class PostHolder extends RecyclerHolder<Favorites> {
        private TextView mTvTitle;
        private TextView mTvContent;
        private TextView mTvTime;
        private TextView tvAuthor;

        public PostHolder(View itemView, final OnPostListener listener) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onPostClick(getAdapterPosition());
                }
            });
        }

        @Override
        public void onBindView(Favorites postsListItem) {
            Favorites.PostBean post = postsListItem.getPost();
            // Formats the media name into the source_video string resource.
            tvAuthor.setText(itemView.getContext().getString(R.string.source_video, post.getMedia_name()));
            mTvTitle.setText(post.getTitle());
            mTvContent.setText(post.getAbstractX());
            mTvTime.setText(TimeUtils.fromToday(post.getCreate_time()));
        }
    }

    /**
     * Row for posts with exactly one image; onBindView reads images.get(0), so it relies on
     * getItemHolder choosing it only in that case.
     */
    static class PostImageHolder extends RecyclerHolder<Favorites> {
        private TextView mTvTitle;
        private ImageView mIvImage;
        private TextView mTvTime;
        private TextView tvAuthor;

        public PostImageHolder(View itemView, final OnPostListener listener) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mIvImage = (ImageView) itemView.findViewById(R.id.iv_image);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This call comes before the listener check, so it runs on every tap;
                    // PostGalleryHolder makes it only when a listener is set.
                    UMengUtils.article(MainApp.getInstance());
                    if (listener != null)
                        listener.onPostClick(getAdapterPosition());
                }
            });
        }

        @Override
        public void onBindView(Favorites postsListItem) {
            Favorites.PostBean post = postsListItem.getPost();
            tvAuthor.setText(itemView.getContext().getString(R.string.source_video, post.getMedia_name()));
            mTvTitle.setText(post.getTitle());
            mTvTime.setText(TimeUtils.fromToday(post.getCreate_time()));
            GlideUtils.loadImageView(itemView.getContext(), post.getImages().get(0), mIvImage);
        }
    }

    /**
     * Row for posts with exactly three images, loaded left, center and right in list order.
     */
    static class PostGalleryHolder extends RecyclerHolder<Favorites> {
        private TextView mTvTitle;
        private ImageView mIvLeft;
        private ImageView mIvCenter;
        private ImageView mIvRight;
        private TextView mTvTime;
        private TextView tvAuthor;

        public PostGalleryHolder(View itemView, final OnPostListener listener) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mIvLeft = (ImageView) itemView.findViewById(R.id.iv_image_left);
            mIvCenter = (ImageView) itemView.findViewById(R.id.iv_image_center);
            mIvRight = (ImageView) itemView.findViewById(R.id.iv_image_right);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        UMengUtils.article(MainApp.getInstance());
                        listener.onPostClick(getAdapterPosition());
                        // After opening the post, any video playing through the shared manager is
                        // stopped.
                        NiceVideoPlayerManager.instance().stop();
                    }
                }
            });
        }

        @Override
        public void onBindView(Favorites postsListItem) {
            Favorites.PostBean post = postsListItem.getPost();
            tvAuthor.setText(itemView.getContext().getString(R.string.source_video, post.getMedia_name()));
            mTvTitle.setText(post.getTitle());
            mTvTime.setText(TimeUtils.fromToday(post.getCreate_time()));
            Context context = itemView.getContext();
            GlideUtils.loadImageView(context, post.getImages().get(0), mIvLeft);
            GlideUtils.loadImageView(context, post.getImages().get(1), mIvCenter);
            GlideUtils.loadImageView(context, post.getImages().get(2), mIvRight);
        }
    }


    /**
     * Row for video posts. It takes no OnPostListener and sets its own click handlers on the root
     * layout and share icon during each bind.
     */
    static class PostVideoRecommendHolder extends RecyclerHolder<Favorites> {
        private TextView mTvViewDiver;
        private TextView mTvCommentSize;
        private LinearLayout mLlRootView;
        private ImageView mIvMediaAvatar;
        private TextView mTvTime;
        private TextView mTvAuthor;
        private TextView mTvCateTime;
        private ImageView mIvShare;

        public PostVideoRecommendHolder(View itemView) {
            super(itemView);
            mTvViewDiver = (TextView) itemView.findViewById(R.id.tv_view_diver);
            mLlRootView = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
            mIvMediaAvatar = (ImageView) itemView.findViewById(R.id.iv_media_avatar);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mTvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            mTvCateTime = (TextView) itemView.findViewById(R.id.tv_cate_time);
            mTvCommentSize = (TextView) itemView.findViewById(R.id.tv_comment_size);
            mIvShare = (ImageView) itemView.findViewById(R.id.iv_share);
        }

        @Override
        public void onBindView(final Favorites postsListItem) {
            final Favorites.PostBean post = postsListItem.getPost();
            //加载视频预览图
            GlideUtils.loadImageViewVideo(itemView.getContext(), post.getImages().size() != 0 ? post.getImages().get(0) : "http://download.example/img/tomato.png", mIvMediaAvatar);
            mTvViewDiver.setText(post.getTitle());
            mTvCateTime.setText(TimeUtils.fromToday(post.getCreate_time()));
            //显示视频时长
            mTvTime.setText(post.getVideo_duration());
            mTvAuthor.setText(itemView.getContext().getString(R.string.source_video, post.getMedia_name()));
            int mCommentCount = post.getComment_count();
            // Counts are capped for display, e.g. 120000 shows "99999+评" and 42 shows "42评". A
            // zero count hides the label.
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
            // Listeners are set on every bind so they capture the post now shown, replacing those
            // left from the holder's previous item.
            mIvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The share dialog always uses this fixed image rather than the post's images,
                    // and passes false as its last argument.
                    String imageUrl = "http://download.example/img/tomato.png";
                    DialogUtils.shareUDialog((Activity) PostVideoRecommendHolder.this.itemView.getContext(),
                            post.getTitle(), post.getUrl(), imageUrl, post.getAbstractX(), post.getId(), false);
                }
            });
            mLlRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the same page as the video branch of onPostClick, with the same
                    // trailing true, true.
                    WebViewCommentActivity.start(PostVideoRecommendHolder.this.itemView.getContext(), post.getUrl(), post.getImages().size() != 0 ? post.getImages().get(0) : "http://download.example/img/tomato.png",
                            post.getAbstractX(), post.getId(), true, true);
                }
            });
        }
    }
}
