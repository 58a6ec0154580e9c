/*
 * Shows the user's withdrawal review history as a paged list of records, each with one detail
 * sub-item, above two totals. initView builds the list and requests page 1, listener wires up
 * load-more and retry, and setTomato fetches the totals. The field mPage is shared by several
 * paths: load-more increments it, a failed later page steps it back, and retry resets it to 1.
 * StateView covers the whole screen and switches between loading, content and a retry view.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.github.nukc.stateview.StateView;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.adapter.WithdrawAdapter;
import com.misaren.tomatoaspect.data.WithdrawBean;
import com.misaren.tomatoaspect.data.WithdrawBeanMsg;
import com.misaren.tomatoaspect.data.WithdrawInfo;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.view.SimpleDividerDecoration;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WithdrawRecordingActivity extends BaseActivity {

    private TextView mTvAllTomato;
    private TextView mTvAlreadyTomato;
    private RecyclerView mRecyclerView;
    private WithdrawAdapter withdrawAdapter;
    /**
     * The 1-based number of the page last requested. getData always fetches this page.
     */
    private int mPage = 1;
    private StateView stateView;

    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawRecordingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_recording);
        initView();
        listener();
        setTomato();
    }

    /**
     * Converts a stored amount to display units by dividing by 1000 and keeping up to three
     * decimals. A whole result gets ".00" appended. Examples: 2500 becomes "2.5", 1234 becomes
     * "1.234", and 3000 becomes "3" and then "3.00".
     */
    private void setMoney(int money, TextView tvMoney) {
        Double number = (double) (money / 1000f);
        DecimalFormat nf = new DecimalFormat("0.###");
        if (nf.format(number).contains(".")) {
            tvMoney.setText(nf.format(number));
        } else {
            tvMoney.setText(nf.format(number) + ".00");
        }
    }

    /**
     * Fills in the overall total and the reviewed total. A failure replaces the screen with the
     * retry view.
     */
    private void setTomato() {
        Disposable disposable = PostsRepository.getWithdrawInfo()
                .subscribe(new Consumer<WithdrawInfo>() {
                    @Override
                    public void accept(WithdrawInfo withdrawInfo) {
                        setMoney(withdrawInfo.getTotal(), mTvAllTomato);
                        setMoney(withdrawInfo.getCheckTotal(), mTvAlreadyTomato);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        stateView.showRetry();
                        LogHelper.e("error",throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                });
        addDisposable(disposable);
    }

    private void listener() {
        // The page number is incremented before the fetch. If the fetch fails, getData's error
        // handler steps it back.
        withdrawAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage++;
                getData();
                withdrawAdapter.setEnableLoadMore(true);
            }
        }, mRecyclerView);
        // Retry starts again from scratch: page 1, an emptied list, and fresh requests for both
        // the records and the totals.
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                mPage = 1;
                withdrawAdapter.setNewData(new ArrayList<MultiItemEntity>());
                getData();
                setTomato();
            }
        });
    }

    private void initView() {
        mTvAllTomato = (TextView) findViewById(R.id.tv_all_tomato);
        mTvAlreadyTomato = (TextView) findViewById(R.id.tv_already_tomato);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        setToolbar("审核记录");
        // The loading state stays until the first page or the first error arrives.
        stateView = StateView.inject(this, true);
        stateView.showLoading();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this));
        withdrawAdapter = new WithdrawAdapter(new ArrayList<MultiItemEntity>());
        withdrawAdapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.header_withdraw_reconding, mRecyclerView,
                false));
        mRecyclerView.setAdapter(withdrawAdapter);
        // The first page is requested here, before listener attaches the load-more and retry
        // handlers.
        getData();

    }

    /**
     * The first argument to getOrderWithdraw is null.
     */
    public void getData() {
        Disposable disposable = PostsRepository.getOrderWithdraw(null, mPage)
                .subscribe(new Consumer<List<WithdrawBean>>() {
                    @Override
                    public void accept(List<WithdrawBean> beanList) {
                        stateView.showContent();
                        if (beanList.size() > 0) {
                            // Every record on the page gets the source label "微信" before it is
                            // copied into its detail item.
                            for (int i = 0; i < beanList.size(); i++) {
                                beanList.get(i).setFrom("微信");
                            }
                        }
                        List<MultiItemEntity> list = new ArrayList<>();
                        for (int i = 0; i < beanList.size(); i++) {
                            WithdrawBean withdrawBean = beanList.get(i);
                            // Each record gets exactly one WithdrawBeanMsg sub-item built from its
                            // own fields, then the record is added to the list.
                            WithdrawBeanMsg beanMsg = new WithdrawBeanMsg(withdrawBean.getOpenid(),
                                    withdrawBean.getRemark(),
                                    withdrawBean.getUser_status(),
                                    withdrawBean.getCheck_time(),
                                    withdrawBean.getTomato(),
                                    withdrawBean.getRe_user_name(),
                                    withdrawBean.getUser_id(),
                                    withdrawBean.getSpbill_create_ip(),
                                    withdrawBean.getId(),
                                    withdrawBean.getCheck_admin_id(),
                                    withdrawBean.getStatus(),
                                    withdrawBean.getCreate_time(),
                                    withdrawBean.getFrom());
                            withdrawBean.addSubItem(beanMsg);
                            list.add(withdrawBean);
                        }
                        // The empty-state footer is added only when the very first page comes back
                        // with no records.
                        if (beanList.size() == 0 && mPage == 1) {
                            withdrawAdapter.addFooterView(LayoutInflater.from(WithdrawRecordingActivity.this).inflate(R.layout
                                    .view_withdra_null, mRecyclerView, false));
                        }
                        withdrawAdapter.addData(list);
                        // A page with fewer than 10 records counts as the last page. For example,
                        // 7 records end paging, while exactly 10 allow one more request, which
                        // then ends paging if it returns fewer.
                        if (beanList.size() < 10) {
                            withdrawAdapter.loadMoreEnd();
                        } else {
                            withdrawAdapter.loadMoreComplete();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed later page marks load-more as failed and steps mPage back, so
                        // the next attempt asks for the same page again. A failed first page shows
                        // the retry view.
                        if (mPage > 1) {
                            withdrawAdapter.loadMoreFail();
                            mPage--;
                        } else {
                            stateView.showRetry();
                        }
                        LogHelper.e("error",throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                });
        addDisposable(disposable);

    }
}
