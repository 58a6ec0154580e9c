/*
 * Shows the signed-in user's invitation earnings as a paged list, one row per invited user with
 * their avatar, nickname and total contributed tomato points. Pages come from
 * PostsRepository.getInviteIncome(mPage). The swipe-refresh, retry and adapter load-more callbacks
 * each adjust mPage as needed and then call getData. getData's handlers switch the StateView
 * between loading, content, empty and retry, and either replace or append adapter rows. mPage is
 * read when getData runs, so callers change it before calling.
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
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.InvitationBenefits;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class InvitationBenefitsActivity extends BaseActivity {

    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecycler;
    private WrapperAdapter<InvitationBenefits> mRecyclerAdapter;
    private StateView mStatView;

    /**
     * Page of the latest request. It starts at 0, so the first load-more raises it to 1 before
     * fetching. Page 1 replaces the list and any higher page appends.
     */
    private int mPage;

    /**
     * Starts the screen only when Utils.loginIfNeed returns false.
     */
    public static void start(Context context) {
        if (!Utils.loginIfNeed(context)) {
            Intent intent = new Intent(context, InvitationBenefitsActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_benefits);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        mRecycler = findViewById(R.id.recycler);
        setToolbar("邀请收益");
        // The loading view stays up until a getData response calls showContent, showEmpty or
        // showRetry.
        mStatView = StateView.inject(this,true);
        mStatView.showLoading();
        initView();
    }

    private void initView() {
        mRecyclerAdapter = new WrapperAdapter<InvitationBenefits>() {
            @Override
            public ItemWrapper getItemHolder(int index) {
                return new ItemWrapper<>(R.layout.item_invitation_benefits, InvitationHolder.class);
            }

            // Advances the page before fetching; the error handler in getData steps it back if the
            // request fails.
            @Override
            public void onLoadMore() {
                mPage++;
                getData();
            }
        };

        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mRecyclerAdapter);

        mStatView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retry re-requests the current mPage and turns load-more back on, since an empty
                // later page may have switched it off.
                mRecyclerAdapter.setLoadMoreEnabled(true);
                getData();
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // a refresh reloads the list from the first page
                mPage = 1;
                // Load-more is re-enabled because an earlier empty page may have disabled it.
                mRecyclerAdapter.setLoadMoreEnabled(true);
                getData();
            }
        });
    }


    public void getData() {
        Disposable disposable = PostsRepository.getInviteIncome(mPage)
                .subscribe(new Consumer<List<InvitationBenefits>>() {
                               @Override
                               public void accept(List<InvitationBenefits> benefits) {
                                   // Content is shown first to clear the loading or retry view; an
                                   // empty first page then switches to the empty view below.
                                   mStatView.showContent();
                                   mSwipeRefresh.setRefreshing(false);
                                   // Page 1 replaces the list, or shows the empty view when no
                                   // rows come back. Later pages are appended, and an empty later
                                   // page disables further load-more.
                                   if (mPage == 1) {
                                       if (benefits.size() == 0) {
                                           mStatView.showEmpty();
                                       } else {
                                           mRecyclerAdapter.refresh(benefits);
                                       }
                                   } else {
                                       if (benefits.size() == 0) {
                                           mRecyclerAdapter.setLoadMoreEnabled(false);
                                       }
                                       mRecyclerAdapter.addAll(benefits);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                mSwipeRefresh.setRefreshing(false);
                                // Rolls the cursor back so the failed page is asked for again. For
                                // example, a failure at page 3 leaves mPage at 2, and the next
                                // load-more requests 3 again. Page 1 is never lowered to 0.
                                if (mPage > 1) {
                                    mPage--;
                                }
                                LogHelper.e("error", throwable);
                                ToastUtils.show(throwable);
                                // With no rows loaded, the full-screen retry view is used;
                                // otherwise mRecyclerAdapter.isLoadFailed() is called and the
                                // loaded rows stay visible.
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
     * Binds one InvitationBenefits entry to a row; its views are looked up once in the
     * constructor.
     */
    static class InvitationHolder extends RecyclerHolder<InvitationBenefits> {

        private ImageView ivAuthor;
        private TextView tvAuthor;
        private TextView tvTomatoPoints;

        InvitationHolder(View convertView) {
            super(convertView);
            ivAuthor = convertView.findViewById(R.id.iv_author);
            tvAuthor = convertView.findViewById(R.id.tv_author);
            tvTomatoPoints = convertView.findViewById(R.id.tv_tomato_points);
        }

        @Override
        public void onBindView(InvitationBenefits bean) {
            tvAuthor.setText(bean.getBe_invited_user_nickname());
            GlideUtils.cropCircleLoadImageView(itemView.getContext(),bean.getBe_invited_user_avatar(), ivAuthor);
            tvTomatoPoints.setText("合计贡献收益 +" +bean.getTomato());
        }
    }

}
