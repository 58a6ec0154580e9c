/*
 * Shows the signed-in user's tomato balance and a paged list of income records, with buttons to
 * withdraw and to share earnings. onCreate binds the views, sets up the adapter and retry
 * handling, and fires openIncomeDetail, whose response is ignored apart from logging errors.
 * getDate requests page mPage. It first copies the balance into the header, the stored user
 * details and an UpdateTomatoEvent, then passes the record list on to fill or extend the adapter.
 * After each successful load, a guide bubble points at the share entry until its button is tapped.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.github.nukc.stateview.StateView;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.account.LoginActivity;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.activity.general.WebViewActivity;
import com.misaren.tomatoaspect.adapter.base.WrapperAdapter;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.Income;
import com.misaren.tomatoaspect.data.user.IncomeDate;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.event.UpdateTomatoEvent;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.TimeUtils;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.ShareUtils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.yuyh.library.EasyGuide;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * @描述 收入明细
 */

public class IncomeDetailsActivity extends BaseActivity
{
	/**
	 * Page sent to getIncomeDetails. onLoadMore increments it, and it is stepped back when a later
	 * page fails.
	 */
	private int mPage;
	private StateView mStatView;
	private RecyclerView mRecycler;
	private WrapperAdapter<Income> mRecyclerAdapter;
	private Button btnWithdraw;
	private TextView tvTomatoPoints;
	private TextView mMoreIncome;

	public static void start(Context context)
	{
		// The activity is opened only when loginIfNeed returns false.
		if (!Utils.loginIfNeed(context))
		{
			Intent intent = new Intent(context, IncomeDetailsActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_details);
		setToolbar("收入明细");
		initView();
		mStatView = StateView.inject(this, true);
		mStatView.showLoading();
		initDate();

		// The response is discarded; only a failure is logged.
		Disposable disposable = PostsRepository.openIncomeDetail().subscribe(new Consumer<ResponseWrapper>()
		{
			@Override
			public void accept(ResponseWrapper wrapper)
			{
			}
		}, new Consumer<Throwable>()
		{
			@Override
			public void accept(Throwable throwable)
			{
				LogHelper.e("error", throwable);
			}
		});

		addDisposable(disposable);

	}

	private void initDate()
	{
		mRecyclerAdapter = new WrapperAdapter<Income>()
		{
			@Override
			public ItemWrapper getItemHolder(int position)
			{
				return new ItemWrapper<>(R.layout.item_income, IncomeHolder.class);
			}

			@Override
			public void onLoadMore()
			{
				mPage++;
				getDate();
			}
		};
		mRecycler.setLayoutManager(new LinearLayoutManager(this));
		mRecycler.setAdapter(mRecyclerAdapter);
		mStatView.setOnRetryClickListener(new StateView.OnRetryClickListener()
		{
			@Override
			public void onRetryClick()
			{
				mRecyclerAdapter.setLoadMoreEnabled(true);
				getDate();
			}
		});
	}

	private void initView()
	{
		mMoreIncome = (TextView) findViewById(R.id.more_income);
		btnWithdraw = (Button) findViewById(R.id.btn_withdraw);
		tvTomatoPoints = (TextView) findViewById(R.id.tv_tomato_points);
		mRecycler = (RecyclerView) findViewById(R.id.recycler_view);

		btnWithdraw.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Withdraw opens only when loginIfNeed returns false. The share entry below checks
				// isLogin instead and sends a signed-out user to LoginActivity.
				if (!Utils.loginIfNeed(IncomeDetailsActivity.this))
					WebViewActivity.start(IncomeDetailsActivity.this, "https://app.example/p/withdraw/");
			}
		});

		mMoreIncome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Utils.isLogin())
					ShareUtils.sunIncome(IncomeDetailsActivity.this, getCompositeDisposable());
				else
					LoginActivity.start(IncomeDetailsActivity.this);
			}
		});
	}

	public void getDate()
	{
		Disposable disposable = (PostsRepository.getIncomeDetails(mPage).flatMap(new Function<IncomeDate, ObservableSource<List<Income>>>()
		{
			@Override
			public ObservableSource<List<Income>> apply(IncomeDate incomeDate)
			{
				// Runs before the records reach the subscriber. The balance goes to the header,
				// into the stored user details and out on RxBus, so other screens can pick it up.
				tvTomatoPoints.setText(String.valueOf(incomeDate.getTomato()));
				if (incomeDate != null)
				{
					UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
					userInfoDetail.setTomato(incomeDate.getTomato());
					StorageHelper.saveUserMsg(userInfoDetail);
					RxBus.post(new UpdateTomatoEvent(incomeDate.getTomato()));
				}
				// Wraps the record list in a single-item Observable, so the subscriber receives
				// only the list.
				return Observable.just(incomeDate.getData());
			}
		}).subscribe(new Consumer<List<Income>>()
		{
			@Override
			public void accept(List<Income> incomes)
			{
				mStatView.showContent();
				// Page 1 either shows the empty state or replaces the list. On later pages the
				// items are appended, and an empty page switches load-more off.
				if (mPage == 1)
				{
					if (incomes.size() == 0)
						mStatView.showEmpty();
					else
						mRecyclerAdapter.refresh(incomes);
				} else
				{
					if (incomes.size() == 0)
						mRecyclerAdapter.setLoadMoreEnabled(false);
					mRecyclerAdapter.addAll(incomes);
				}

				// The guide reappears after every successful load until its button is tapped,
				// because only that click calls saveFirstEasyGuide.
				if (StorageHelper.isFirstEasyGuide())
				{
					menuShow(0, mMoreIncome, "把自己的在番茄上赚收入分享到朋友圈，好友扫描或识别图片中的二维码下载APP可以得到番茄哦",
							"知道了", new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									easyGuide.dismiss();
									StorageHelper.saveFirstEasyGuide();
								}
							});
				}
			}
		}, new Consumer<Throwable>()
		{
			@Override
			public void accept(Throwable throwable)
			{
				// A failed later page is stepped back so load-more asks for it again. With no
				// items yet the retry view shows; otherwise only the adapter is marked as failed.
				if (mPage > 1)
					mPage--;
				LogHelper.e("error", throwable);
				ToastUtils.show(throwable);
				if (mRecyclerAdapter.getCount() == 0)
					mStatView.showRetry();
				else
					mRecyclerAdapter.isLoadFailed();
			}
		}));
		addDisposable(disposable);
	}

	private EasyGuide easyGuide;

	/**
	 * Dismisses any guide still showing, then builds one that highlights view. The indicator rid
	 * is placed at the view's screen position shifted up and left by the view's height, so a view
	 * at (300, 800) with height 40 puts it at (260, 760). The guide is built with
	 * dismissAnyWhere(false), and the passed listener calls dismiss.
	 */
	public EasyGuide menuShow(int rid, View view, String name, String text, View.OnClickListener onClickListener)
	{
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		if (easyGuide != null && easyGuide.isShowing())
			easyGuide.dismiss();
		easyGuide = new EasyGuide.Builder(this)
				.addHightArea(view, 1)
				.addIndicator(rid, location[0] - (view.getHeight()), location[1] - (view.getHeight()))
				.addMessage(name, 18)
				.setPositiveButton(text, 15, onClickListener)
				.dismissAnyWhere(false)
				.build();
		easyGuide.show();
		return easyGuide;
	}

	/**
	 * Row holder for item_income, showing the remark, the signed amount and the formatted
	 * timeline.
	 */
	static class IncomeHolder extends RecyclerHolder<Income>
	{
		private TextView time;
		private TextView tvName;
		private TextView tvTomatoPoints;

		IncomeHolder(View itemView)
		{
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
			tvTomatoPoints = (TextView) itemView.findViewById(R.id.tv_tomato_points);
			time = (TextView) itemView.findViewById(R.id.time);
		}

		@Override
		public void onBindView(Income bean)
		{
			tvName.setText(bean.getRemark());
			// A negative amount already carries its minus sign, so only other amounts get a
			// leading plus: -5 shows "-5番茄" and 5 shows "+5番茄".
			tvTomatoPoints.setText(String.valueOf(bean.getTomato()).contains("-") ? String.valueOf(bean.getTomato()) + "番茄" : "+" + bean.getTomato() + "番茄");
			time.setText(TimeUtils.times(String.valueOf(bean.getTimeline())));
		}
	}
}
