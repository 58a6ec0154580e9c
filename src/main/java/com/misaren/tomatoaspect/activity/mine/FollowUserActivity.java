/*
 * Shows one author's profile header and a paged list of that author's posts, with a button that
 * toggles following. onCreate takes the author id, avatar and name from the launching intent,
 * binds the header, asks the repository for the follow state and wires up the list adapter. Every
 * subscription is handed to addDisposable. getFollowStatus rebuilds the button's label, background
 * and click action from each server answer. getDate fetches page mPage of posts and either
 * replaces or extends the list, and that page counter is shared by refresh, load-more and the
 * error handler.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.stateview.StateView;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.adapter.base.WrapperAdapter;
import com.misaren.tomatoaspect.data.collection.Follows;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.wordpress.CollectionState;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.event.UpdateCollectionEvent;
import com.misaren.tomatoaspect.holder.PostGalleryHolder;
import com.misaren.tomatoaspect.holder.PostHolder;
import com.misaren.tomatoaspect.holder.PostImageHolder;
import com.misaren.tomatoaspect.holder.PostVideoRecommendHolder;
import com.misaren.tomatoaspect.interfaces.OnPostListener;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;
import com.misaren.tomatoaspect.view.SimpleDividerDecoration;
import com.misaren.tomatoaspect.view.video.NiceVideoPlayerManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * @描述 用户关注页
 */

public class FollowUserActivity extends BaseActivity
{
	/**
	 * Intent extra keys. start(Context, Follows) fills only EXTRA_FOLLOWS, the other start
	 * overload fills the remaining three, and onCreate reads all of them.
	 */
	private static String EXTRA_FOLLOWS = "extra_msg";
	private static String EXTRA_ID = "extra_id";
	private static String EXTRA_NAME = "extra_name";
	private static String EXTRA_AVATAR = "extra_avatar";
	private WrapperAdapter<PostsBean> mWrapperAdapter;
	private StateView mStatView;
	/**
	 * Page number passed to getMediaPosts. Pull-to-refresh sets it to 1 and onLoadMore increments
	 * it. It is decremented again when that page fails, so the next load-more asks for the same
	 * page.
	 */
	private int mPage;
	private int mId;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView mRecyclerView;
	private ImageView ivBg;
	private ImageView ivAuthor;
	private TextView tvAuthor;
	private Button btnCollection;
	private String mAvatar;
	private String mName;

	/**
	 * Non-null only when the activity was launched with a Follows object.
	 */
	private Follows bean;

	public static void start(Context context, Follows bean)
	{
		Intent intent = new Intent(context, FollowUserActivity.class);
		intent.putExtra(EXTRA_FOLLOWS, bean);
		context.startActivity(intent);
	}

	public static void start(Context context, int id, String avatar, String name)
	{
		Intent intent = new Intent(context, FollowUserActivity.class);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_AVATAR, avatar);
		intent.putExtra(EXTRA_NAME, name);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_user);
		// The id is -1 when neither launch path supplied one.
		mId = getIntent().getIntExtra(EXTRA_ID, -1);
		mAvatar = getIntent().getStringExtra(EXTRA_AVATAR);
		mName = getIntent().getStringExtra(EXTRA_NAME);
		bean = getIntent().getParcelableExtra(EXTRA_FOLLOWS);
		// A Follows extra overrides the values read above. For example, an intent carrying id 5
		// and also a Follows with media id 9 ends up with mId 9.
		if(bean!=null){
			mId = bean.getMedia_id();
			mAvatar = bean.getMedia().getAvatar();
				mName = bean.getMedia().getName();
		}
		mStatView = StateView.inject(this, true);
		mStatView.showLoading();
		setToolbar("作者主页");
		initView();
		setView();
		getFollowStatus();
		initDate();
	}

	/**
	 * The avatar is loaded twice: blurred as the background and cropped to a circle for the author
	 * image.
	 */
	private void setView()
	{
		setToolbar(mName);
		GlideUtils.blurTransImageView(FollowUserActivity.this, mAvatar, ivBg);
		GlideUtils.cropCircleLoadImageView(FollowUserActivity.this, mAvatar, ivAuthor);
		tvAuthor.setText(mName);
	}

	/**
	 * Sets btnCollection from the server's follow state. When followed, it shows "已关注" and a click
	 * cancels the follow; otherwise it shows "+关注" and a click adds it. Each success flips the
	 * button at once and posts an UpdateCollectionEvent (second flag false after cancel, true
	 * after add). It then calls this method again so the button gets the listener matching the new
	 * state. A failure here puts the page into the retry state.
	 */
	private void getFollowStatus()
	{
		Disposable disposable = PostsRepository
				.getFollowStatus(mId)
				.subscribe(new Consumer<CollectionState>()
				{
					@Override
					public void accept(CollectionState collectionState)
					{
						if (collectionState.getIsFollowed())
						{
							btnCollection.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention_false));
							btnCollection.setText("已关注");
							btnCollection.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Disposable disposable = PostsRepository
											.cancelFollow(mId)
											.subscribe(new Consumer<ResponseWrapper>()
											{
												@Override
												public void accept(ResponseWrapper responseWrapper)
												{
													btnCollection.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention_true));
													btnCollection.setText("+关注");
													RxBus.post(new UpdateCollectionEvent(true, false));
													getFollowStatus();
												}
											}, new Consumer<Throwable>()
											{
												@Override
												public void accept(Throwable throwable)
												{
													LogHelper.e("error", throwable);
													ToastUtils.show(throwable.getMessage());
												}
											});
									addDisposable(disposable);
								}
							});
						} else
						{
							btnCollection.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention_true));
							btnCollection.setText("+关注");
							btnCollection.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Disposable disposable = PostsRepository
											.addFollow(mId)
											.subscribe(new Consumer<ResponseWrapper>()
											{
												@Override
												public void accept(ResponseWrapper responseWrapper)
												{
													btnCollection.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_attention_false));
													btnCollection.setText("已关注");
													RxBus.post(new UpdateCollectionEvent(true, true));
													getFollowStatus();
												}
											}, new Consumer<Throwable>()
											{
												@Override
												public void accept(Throwable throwable)
												{
													LogHelper.e("error", throwable);
													ToastUtils.show(throwable.getMessage());
												}
											});
									addDisposable(disposable);
								}
							});
						}
					}
				}, new Consumer<Throwable>()
				{
					@Override
					public void accept(Throwable throwable)
					{
						mStatView.showRetry();
						LogHelper.e("error", throwable);
						ToastUtils.show(throwable.getMessage());
					}
				});
		addDisposable(disposable);
	}

	/**
	 * Wires up retry, pull-to-refresh and the adapter; nothing is requested from here.
	 */
	private void initDate()
	{
		mStatView.setOnRetryClickListener(new StateView.OnRetryClickListener()
		{
			@Override
			public void onRetryClick()
			{
				// Re-enables load-more, which an empty page may have switched off, then reloads
				// both the follow state and page mPage.
				mWrapperAdapter.setLoadMoreEnabled(true);
				getFollowStatus();
				getDate();
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Restarting from page 1 makes getDate replace the list instead of appending to
				// it.
				mWrapperAdapter.setLoadMoreEnabled(true);
				mPage = 1;
				getDate();
			}
		});

		mWrapperAdapter = new WrapperAdapter<PostsBean>(mOnPostListener)
		{
			@Override
			public ItemWrapper getItemHolder(int position)
			{
				PostsBean post = getItem(position);
				return post.getHas_video() ?
						new ItemWrapper<>(R.layout.item_post_video_recommend, PostVideoRecommendHolder.class) :
						post.getImages().size() != 0 ?
								(post.getImages().size() == 1 ?
										new ItemWrapper<>(R.layout.item_post_image, PostImageHolder.class) :
										(post.getImages().size() == 3 ?
												new ItemWrapper<>(R.layout.item_post_gallery, PostGalleryHolder.class) :
												new ItemWrapper<>(R.layout.item_post, PostHolder.class))
								) :
								new ItemWrapper<>(R.layout.item_post, PostHolder.class);
			}

			@Override
			public void onLoadMore()
			{
				mPage++;
				getDate();
			}
		};
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this));
		mRecyclerView.setAdapter(mWrapperAdapter);
	}

	/**
	 * Opens the post with its url, its first image (or an empty string when it has none), its
	 * abstract and its id. A null item is ignored.
	 */
	private OnPostListener mOnPostListener = new OnPostListener()
	{
		@Override
		public void onPostClick(int position)
		{
			PostsBean post = mWrapperAdapter.getItem(position);
			if (post != null)
				WebViewCommentActivity.start(FollowUserActivity.this, post.getUrl(), (post.getImages().size() == 0 ? "" : post.getImages().get(0)), post.getAbstractX(), post.getId(), true);
		}
	};

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops the shared video player so a video card does not keep playing after the page is
		// paused.
		NiceVideoPlayerManager.instance().stop();
	}

	/**
	 * 获取文章
	 */
	public void getDate()
	{
		// On page 1, an empty result shows the empty state and a non-empty one replaces the list.
		// On later pages the items are appended, and an empty page switches load-more off.
		Disposable disposable =
				PostsRepository.getMediaPosts(mPage, mId)
						.subscribe(new Consumer<List<PostsBean>>()
						{
							@Override
							public void accept(List<PostsBean> postsBean)
							{
								mStatView.showContent();
								swipeRefreshLayout.setRefreshing(false);
								if (mPage == 1)
								{
									if (postsBean.size() == 0)
										mStatView.showEmpty();
									else
										mWrapperAdapter.refresh(postsBean);
								} else
								{
									if (postsBean.size() == 0)
										mWrapperAdapter.setLoadMoreEnabled(false);
									mWrapperAdapter.addAll(postsBean);
								}
							}
						}, new Consumer<Throwable>()
						{
							@Override
							public void accept(Throwable throwable)
							{
								swipeRefreshLayout.setRefreshing(false);
								// Steps a failed later page back. For example, a load-more from 2
								// to 3 that fails leaves mPage at 2. With an empty adapter the
								// full retry view appears; otherwise only the adapter is marked as
								// failed.
								if (mPage > 1)
									mPage--;
								LogHelper.e("error", throwable);
								ToastUtils.show(throwable);
								if (mWrapperAdapter.getCount() == 0)
									mStatView.showRetry();
								else
									mWrapperAdapter.isLoadFailed();
							}
						});
		addDisposable(disposable);
	}

	/**
	 * onCreate must call this before setView and initDate, which use these fields.
	 */
	private void initView()
	{
		ivBg = (ImageView) findViewById(R.id.ivBg);
		ivAuthor = (ImageView) findViewById(R.id.iv_author);
		tvAuthor = (TextView) findViewById(R.id.tv_author);
		btnCollection = (Button) findViewById(R.id.btn_collection);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
	}
}
