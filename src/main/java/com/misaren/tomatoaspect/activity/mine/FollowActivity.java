/*
 * Shows the media accounts the user follows as a paged list with pull-to-refresh and load-more.
 * mPage is shared by the refresh, retry and load-more paths. getData's callbacks read mPage to
 * decide whether a response replaces the list or is appended. Each row opens FollowUserActivity
 * for its entry.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.github.nukc.stateview.StateView;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.adapter.base.WrapperAdapter;
import com.misaren.tomatoaspect.data.collection.Follows;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class FollowActivity extends BaseActivity {



    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecycler;
    private WrapperAdapter<Follows> mRecyclerAdapter;
    //分页
    private int mPage;
    //Loading.
    private StateView mStatView;


    /**
     * Starts directly, without calling Utils.loginIfNeed.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, FollowActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        setToolbar("我的关注");
        mStatView = StateView.inject(this, true);
        mStatView.showLoading();

        initView();
    }

    private void initView() {
        mRecyclerAdapter = new WrapperAdapter<Follows>() {

            @Override
            public ItemWrapper getItemHolder(int position) {
                return new ItemWrapper(R.layout.item_author, AuthorHolder.class);
            }

            @Override
            public void onLoadMore() {
                // Advances the page before fetching; if the fetch fails, getData's error handler
                // steps it back.
                mPage++;
                getData();
            }
        };
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mRecyclerAdapter);
        mStatView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retry and refresh both turn load-more back on, since an empty later page
                // switches it off.
                mRecyclerAdapter.setLoadMoreEnabled(true);
                getData();
            }
        });
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRecyclerAdapter.setLoadMoreEnabled(true);
                // Refresh restarts from page 1, so the response replaces the list instead of being
                // appended.
                mPage = 1;
                getData();
            }
        });
    }

    /**
     * Requests page mPage. A page-1 response replaces the adapter contents, or shows the empty
     * view when it has no items. A later page is appended, and an empty one switches off
     * load-more. Example: pages 1 and 2 hold 10 items each and page 3 is empty, so after three
     * loads the list holds 20 and load-more stops.
     */
    public void getData() {
        Disposable disposable = PostsRepository.getFollowList(mPage)
                .subscribe(new Consumer<List<Follows>>() {
                    @Override
                    public void accept(List<Follows> followMsg) {
                        mStatView.showContent();
                        // The refresh spinner is stopped on both success and failure.
                        mSwipeRefresh.setRefreshing(false);
                        if (mPage == 1) {
                            if (followMsg.size() == 0) {
                                mStatView.showEmpty();
                            } else {
                                mRecyclerAdapter.refresh(followMsg);
                            }
                        } else {
                            if (followMsg.size() == 0) {
                                mRecyclerAdapter.setLoadMoreEnabled(false);
                            }
                            mRecyclerAdapter.addAll(followMsg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mSwipeRefresh.setRefreshing(false);
                        // Stepping back one page makes the next load-more ask for the same page
                        // again. For example, a failed page 3 leaves mPage at 2, and the next
                        // load-more requests 3. Page 1 is never lowered.
                        if (mPage > 1) {
                            mPage--;
                        }
                        LogHelper.e("error", throwable);
                        ToastUtils.show(throwable);
                        // With nothing shown yet, the whole screen switches to the retry view;
                        // otherwise only the adapter is told through isLoadFailed.
                        if (mRecyclerAdapter.getCount() == 0) {
                            mStatView.showRetry();
                        } else {
                            mRecyclerAdapter.isLoadFailed();
                        }
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Binds one follow entry: the name, description and circle-cropped avatar all come from its
     * media object. A click opens FollowUserActivity with the whole entry.
     */
    static class AuthorHolder extends RecyclerHolder<Follows> {

        private ImageView mIvAuthor;
        private TextView mTvAuthor;
        private TextView mTvAuthorMsg;

        AuthorHolder(final View itemView) {
            super(itemView);
            mIvAuthor = (ImageView) itemView.findViewById(R.id.iv_author);
            mTvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            mTvAuthorMsg = (TextView) itemView.findViewById(R.id.tv_author_introduction);
        }

        @Override
        public void onBindView(final Follows bean) {
            mTvAuthor.setText(bean.getMedia().getName());
            mTvAuthorMsg.setText(bean.getMedia().getDescription());

            GlideUtils.cropCircleLoadImageView(itemView.getContext(), bean.getMedia().getAvatar(), mIvAuthor);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowUserActivity.start(itemView.getContext(), bean);
                }
            });
        }
    }

}
