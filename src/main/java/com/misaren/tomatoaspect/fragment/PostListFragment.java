/*
 * Shows a paged, pull-to-refresh list of posts for one category type, and mixes in one ad per load
 * and a marker row between refreshed and older posts. Recommended types set up their listeners and
 * adapter in onCreateView through getLoad; other types wait for lazyLoad, which runs once the page
 * is visible. Every refresh or load-more goes through getPosts. It fetches through modeType,
 * filters and tags the batch, places it at the top or bottom of the WrapperAdapter, then asks for
 * one ad to splice in. Paging cursors (maxTime, minTime, random, timeline) are kept in fields and
 * feed the next request, and every subscription is handed to addDisposable.
 */
package com.misaren.tomatoaspect.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.github.nukc.stateview.StateView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.general.WebViewActivity;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.adapter.base.WrapperAdapter;
import com.misaren.tomatoaspect.data.Advertising;
import com.misaren.tomatoaspect.data.Constants;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.wordpress.CategoryPost;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.event.RefreshPostEvent;
import com.misaren.tomatoaspect.fragment.base.BaseFragment;
import com.misaren.tomatoaspect.holder.AdvertisingImageHolder;
import com.misaren.tomatoaspect.holder.LastTimeHolder;
import com.misaren.tomatoaspect.holder.PostGalleryHolder;
import com.misaren.tomatoaspect.holder.PostHolder;
import com.misaren.tomatoaspect.holder.PostImageHolder;
import com.misaren.tomatoaspect.holder.PostVideoHolder;
import com.misaren.tomatoaspect.holder.PostVideoRecommendHolder;
import com.misaren.tomatoaspect.interfaces.OnPostListener;
import com.misaren.tomatoaspect.listener.OnclickRefreshListener;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.SimpleDividerDecoration;
import com.misaren.tomatoaspect.view.app.FastScrollManger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 文章列表
 */
public class PostListFragment extends BaseFragment implements NativeExpressAD.NativeExpressADListener{

    private static final String TAG = LogHelper.makeLogTag("PostListFragment");

    /**
     * Each advertising() call creates a new one. onADLoaded and onNoAD push one list into
     * whichever subject is current and then complete it.
     */
    private BehaviorSubject<List<NativeExpressADView>> behaviorSubject;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Stays false until a load-more on the recommended-article list finds more than three cached
     * posts. While it is false, every load-more checks the cache again.
     */
    private boolean isFirstAction;
    private RecyclerView mRecyclerView;
    private FloatingActionButton ivTop;
    private ImageView mIvRedHint;
    private StateView stateView;
    /**
     * Category type read from the arguments. It chooses the request in modeType, decides between
     * immediate and lazy setup, and is stamped on every fetched post.
     */
    private int mType;
    private TextView mTvRecommendHint;
    /**
     * maxTime and minTime are copied from each category response in modeType and sent back with
     * the next category request. Both start at 0.
     */
    private int maxTime = 0;
    private int minTime = 0;
    /**
     * getPosts sets this to 1 when the first two posts left in a batch have the same ids as the
     * first two items already listed, and to 0 otherwise. It is only passed on to the next
     * category request.
     */
    private int random = 0;
    /**
     * Read from the last cached recommended post before each recommended request. It is reset to 0
     * when the repository calls the listener passed to it.
     */
    private int timeline = 0;
    /**
     * True for refreshes that prepend (getPosts(0, 1)) and false for load-more that appends
     * (getPosts(1, 0)). getPosts reads it to choose filtering, caching and where the batch goes.
     */
    private boolean isPullDown;
    /**
     * Set once the view exists and cleared by lazyLoad, so lazy setup runs at most once per
     * created view.
     */
    private boolean isPrepared;
    private WrapperAdapter<Object> mWrapperAdapter;
    /**
     * This map is static, so it is shared by every instance. It maps an ad view to the adapter
     * position recorded at its latest bind, until the ad is closed or its view destroyed.
     */
    private static HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<>();

    /**
     * 新建对象传递参数
     */
    public static PostListFragment newInstance(@NonNull int type) {
        Bundle args = new Bundle();
        // Stored under the key that onCreateView reads back; onCreateView falls back to 1 when the
        // key is absent.
        args.putInt("Headlines_type", type);
        PostListFragment fragment = new PostListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mIvRedHint = view.findViewById(R.id.iv_red_hint);
        mRecyclerView = view.findViewById(R.id.recycler);
        ivTop = view.findViewById(R.id.iv_top);
        mTvRecommendHint = view.findViewById(R.id.tv_recommend_hint);
        stateView = StateView.inject(view);
        mType = getArguments().getInt("Headlines_type", 1);
        // The two recommended types set up and subscribe right away; every other type leaves that
        // to lazyLoad.
        if (mType == Constants.RECOMMENDED_ARTICLE || mType == Constants.RECOMMENDED_VIDEO) {
            getLoad();
            onRefreshPostEvent();
        }
        // Marks the view as ready; lazyLoad returns early until this is set.
        isPrepared =true;
        return view;
    }

    /**
     * 监听刷新页面刷新
     */
    private void onRefreshPostEvent() {
        // Refreshes only when the event's type equals this list's type, using the same pull-down
        // path as a swipe. Errors are logged and shown as a toast.
        Disposable disposable = RxBus.register(RefreshPostEvent.class).subscribe(new Consumer<RefreshPostEvent>() {
            @Override
            public void accept(RefreshPostEvent refreshEvent) {
                if (mType == refreshEvent.getType()) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    isPullDown = true;
                    getPosts(0, 1);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogHelper.e("throwable", throwable);
                ToastUtils.show(throwable.getMessage());
            }
        });
        addDisposable(disposable);
    }

    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {
        // Needs both the created view and visibility. Both flags are cleared afterwards, so later
        // visibility changes don't add listeners or subscriptions a second time.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Only types numbered below RECOMMENDED_ARTICLE are set up here.
        if (mType < Constants.RECOMMENDED_ARTICLE) {
            getLoad();
            onRefreshPostEvent();
        }
        isPrepared = false;
        isVisible = false;
    }

    /**
     * load
     */
    private void getLoad() {
        // The floating button doesn't scroll by itself. It starts a pull-down refresh, and
        // getPosts scrolls to position 0 when that batch arrives.
        ivTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeRefreshLayout.setRefreshing(true);
                isPullDown = true;
                getPosts(0, 1);
            }
        });
        //滑动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                // The button shows only when scrolling stops away from the first item, and it
                // hides as soon as the user starts dragging.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstVisibleItemPosition == 0) {
                        ivTop.setVisibility(View.GONE);
                    } else {
                        ivTop.setVisibility(View.VISIBLE);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ivTop.setVisibility(View.GONE);
                }
            }
        });
        mIvRedHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap through StorageHelper, opens the task page and hides the hint.
                // getPosts shows the hint again only while StorageHelper.isFirstOpenRed() holds.
                StorageHelper.saveOpenRecordRed();
                WebViewActivity.start(getActivity(), "https://app.example/p/#/newMissions");
                mIvRedHint.setVisibility(View.GONE);
            }
        });
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Load-more is turned back on because an empty appended batch in getPosts turns it
                // off.
                mWrapperAdapter.setLoadMoreEnabled(true);
                isPullDown = true;
                stateView.showContent();
                getPosts(0, 1);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                mWrapperAdapter.setLoadMoreEnabled(true);
                isPullDown = true;
                getPosts(0, 1);
            }
        });
        mWrapperAdapter = new WrapperAdapter<Object>(mOnPostListener) {

            @Override
            public ItemWrapper getItemHolder(int position) {
                // Chooses the layout and holder per item: videos first, then the marker row, then
                // plain posts by image count (0, 1 or 3). A post with 2 or more than 3 images, or
                // any other object, gets the plain post layout.
                Object object = getItem(position);
                if (object instanceof PostsBean) {
                    PostsBean data = (PostsBean) object;
                    if (data.getHas_video()) {
                        // Video posts stamped with RECOMMENDED_ARTICLE get the recommend video
                        // layout; every other type gets the standard video layout.
                        return data.getType_id() == Constants.RECOMMENDED_ARTICLE ?
                                new ItemWrapper(R.layout.item_post_video_recommend, PostVideoRecommendHolder.class) :
                                new ItemWrapper(R.layout.item_post_video, PostVideoHolder.class);
                    } else if (data.isLastTime()) {
                        return new ItemWrapper(R.layout.item_last_time, LastTimeHolder.class);
                    } else if (data.getImages().size() == 0) {
                        return new ItemWrapper(R.layout.item_post, PostHolder.class);
                    } else if (data.getImages().size() == 1) {
                        return new ItemWrapper(R.layout.item_post_image, PostImageHolder.class);
                    } else if (data.getImages().size() == 3) {
                        return new ItemWrapper(R.layout.item_post_gallery, PostGalleryHolder.class);
                    }
                } else if (object instanceof NativeExpressADView) {
                    // Native express ad views go to AdvertisingHolder, and server-side Advertising
                    // items go to AdvertisingImageHolder.
                    return new ItemWrapper(R.layout.item_express_ad, AdvertisingHolder.class);
                } else if (object instanceof Advertising) {
                    return new ItemWrapper(R.layout.item_tomato_advertising, AdvertisingImageHolder.class);
                }
                return new ItemWrapper(R.layout.item_post, PostHolder.class);
            }

            @Override
            public void onLoadMore() {
                if (isFirstAction) {
                    isPullDown = false;
                    getPosts(1, 0);
                } else {
                    List<PostsBean> beanList = StorageHelper.getPostList();
                    // The first load-more on the recommended-article list with more than three
                    // cached posts shows the cache, refreshes on top of it and sets isFirstAction,
                    // so this happens only once. Every other case appends older posts.
                    if (beanList.size() > 3 && mType == Constants.RECOMMENDED_ARTICLE) {
                        List<Object> objectList = new ArrayList<>();
                        objectList.addAll(beanList);
                        mWrapperAdapter.addAll(objectList);
                        stateView.showContent();
                        mSwipeRefreshLayout.setRefreshing(true);
                        isPullDown = true;
                        getPosts(0, 1);
                        isFirstAction = true;
                    } else {
                        isPullDown = false;
                        getPosts(1, 0);
                    }
                }
            }
        };
        mRecyclerView.setAdapter(mWrapperAdapter);
        mRecyclerView.setLayoutManager(new FastScrollManger(getContext()));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(getActivity()));
    }

    /**
     * 获取数据
     */
    private void getPosts(int mUp, int down) {
        // Two flatMaps then a subscribe. The first flatMap cleans the batch, the second places it
        // in the adapter, and the subscriber adds an ad. A failure at any stage reaches the error
        // consumer below.
        Disposable disposable = modeType(mUp, down).flatMap(new Function<List<PostsBean>, ObservableSource<List<Object>>>() {
            @Override
            public ObservableSource<List<Object>> apply(final List<PostsBean> postsBeans) {
                List<Object> objectList = new ArrayList<>();
                // An empty batch skips all filtering and yields an empty list. On load-more, that
                // empty list disables further loading.
                if (postsBeans.size() != 0) {
                    List<Object> beans = mWrapperAdapter.getDataList();
                    if (beans.size() != 0) {
                        for (int i = 0; i < beans.size(); i++) {
                            // On pull-down, the old marker row is removed from the shown list. i
                            // steps back so the item that moves into its slot is still checked.
                            if (isPullDown && beans.get(i) instanceof PostsBean) {
                                PostsBean bean = (PostsBean) beans.get(i);
                                if (bean.isLastTime()) {
                                    beans.remove(i--);
                                    continue;
                                }
                            }
                            // A new post whose id matches a shown post is removed from the batch.
                            // On pull-down, each post in the batch also has its create time
                            // overwritten with a fixed label.
                            for (int j = 0; j < postsBeans.size(); j++) {
                                if (beans.get(i) instanceof PostsBean) {
                                    PostsBean bean = (PostsBean) beans.get(i);
                                    if (isPullDown) {
                                        postsBeans.get(j).setCreate_time("刚刚");
                                    }
                                    if (postsBeans.get(j).getId() == bean.getId()) {
                                        postsBeans.remove(j);
                                    }
                                }
                            }
                        }
                        // Example: shown ids [7, 5, …] and remaining batch ids [7, 5, …] give
                        // random = 1, and batch ids [9, 7, …] give 0. If either side has fewer
                        // than two items, random keeps its old value.
                        if (beans.size() >= 2 && postsBeans.size() >= 2) {
                            if (beans.get(0) instanceof PostsBean && beans.get(1) instanceof PostsBean) {
                                PostsBean beanRand = (PostsBean) beans.get(0);
                                PostsBean beanRand2 = (PostsBean) beans.get(1);
                                if (postsBeans.get(0).getId() == beanRand.getId() && postsBeans.get(1).getId() == beanRand2.getId()) {
                                    random = 1;
                                } else {
                                    random = 0;
                                }
                            }
                        }
                    }
                    if (isPullDown) {
                        if (mType == Constants.RECOMMENDED_ARTICLE) {
                            // Only the recommended-article list caches its refreshed batch.
                            // modeType and onLoadMore read that cache back.
                            StorageHelper.savePostList(postsBeans);
                        }
                        if (postsBeans.size() > 3) {
                            // A PostsBean built with true is appended after the new posts, but
                            // only when more than three arrived. Once the batch is prepended, it
                            // sits between the new posts and the older ones.
                            postsBeans.add(postsBeans.size(), new PostsBean(true));
                        }
                    }
                    for (int i=0; i<postsBeans.size(); i++) {
                        // Stamping mType lets getItemHolder pick the recommend video layout for
                        // this list.
                        postsBeans.get(i).setType_id(mType);
                    }
                }
                objectList.addAll(postsBeans);
                // The spinner stops here for both full and empty batches; on failure, the error
                // consumer stops it instead.
                mSwipeRefreshLayout.setRefreshing(false);
                return Observable.just(objectList);
            }
        }).flatMap(new Function<List<Object>, ObservableSource<List<Object>>>() {
            @Override
            public ObservableSource<List<Object>> apply(List<Object> postsBeans) {
                // Pull-down prepends the batch, refreshes the whole list and scrolls to the top;
                // load-more appends the batch.
                if (isPullDown) {
                    setRecommendHint(postsBeans.size());
                    mWrapperAdapter.addAll(0, postsBeans);
                    mWrapperAdapter.notifyDataSetChanged();
                    mRecyclerView.smoothScrollToPosition(0);
                } else {
                    if (postsBeans.size() == 0) {
                        mWrapperAdapter.setLoadMoreEnabled(false);
                    }
                    mWrapperAdapter.addAll(postsBeans);
                }
                // The animated hint appears after each successful load while
                // StorageHelper.isFirstOpenRed() holds. The cast requires animation_red_hb to
                // inflate as an AnimationDrawable.
                if (StorageHelper.isFirstOpenRed()) {
                    mIvRedHint.setVisibility(View.VISIBLE);
                    mIvRedHint.setImageResource(R.drawable.animation_red_hb);
                    //得到AnimationDrawable对象
                    AnimationDrawable drawable = (AnimationDrawable) mIvRedHint.getDrawable();
                    drawable.start();
                }
                return Observable.just(postsBeans);
            }
        }).subscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(final List<Object> objectList) {
                // One server ad request follows each successful load. When it returns no ads, a
                // native express ad is loaded instead. Errors from this request are only logged.
                Disposable disposable = PostsRepository.getAdvertising(Utils.getIMEI(getActivity()), System.getProperty("http.agent"),
                        15, Utils.getIMSI(getActivity()), 1).subscribe(new Consumer<List<Advertising>>() {
                    @Override
                    public void accept(List<Advertising> advertisings) throws Exception {
                        if (advertisings.size() > 0) {
                            if (objectList.size() > 3) {
                                // Example: a 10-item batch yields one index from 1 to 9, and the
                                // first ad is inserted there. The index counts from the top of the
                                // adapter's whole list, so for an appended batch it lands among
                                // the earlier items.
                                HashSet<Integer> mSet = randomSet(1, objectList.size(), 1);
                                for (int sun : mSet) {
                                    mWrapperAdapter.add(sun, advertisings.get(0));
                                }
                            }
                        } else {
                            Disposable disposable = advertising().subscribe(new Consumer<List<NativeExpressADView>>() {
                                @Override
                                public void accept(List<NativeExpressADView> nativeADDataRefs) throws Exception {
                                    if (objectList.size() > 3) {
                                        // Uses the same placement as the server ad, and only when
                                        // the native load delivers at least one view.
                                        if (nativeADDataRefs.size() > 0) {
                                            HashSet<Integer> mSet = randomSet(1, objectList.size(), 1);
                                            for (int sun : mSet) {
                                                mWrapperAdapter.add(sun, nativeADDataRefs.get(0));
                                            }
                                        }
                                    }
                                }
                            });
                            addDisposable(disposable);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogHelper.e(TAG, throwable);
                    }
                });
                addDisposable(disposable);
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // An empty list switches to the retry screen. A list with content keeps it and
                // marks the load as failed instead.
                if (mWrapperAdapter.getCount() == 0) {
                    stateView.showRetry();
                } else {
                    mWrapperAdapter.isLoadFailed();
                }
                LogHelper.e(TAG, throwable);
                ToastUtils.show(throwable.getMessage());
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        addDisposable(disposable);
    }

    /**
     * 文章类型
     */
    private Observable<List<PostsBean>> modeType(int mUp, int down) {
        Observable recommend;
        if (mType == Constants.RECOMMENDED_ARTICLE) {
            List<PostsBean> beanList = StorageHelper.getPostList();
            if (beanList.size() != 0) {
                // The last cached post's timeline becomes the cursor for the recommended request.
                timeline = beanList.get(beanList.size() - 1).getTimeline();
            }
            recommend = PostsRepository.getV2Recommend(down, timeline, new OnclickRefreshListener() {
                @Override
                public void onClick(int position, Object object) {
                    timeline = 0;
                }
            });
        } else {
            recommend = PostsRepository.getTypeInformation(maxTime, minTime, mType, mUp, random).flatMap(new Function<CategoryPost, ObservableSource<List<PostsBean>>>() {
                @Override
                public ObservableSource<List<PostsBean>> apply(CategoryPost categoryPost) {
                    // The cursors are saved before the posts are passed on, so the next category
                    // request continues from this response.
                    maxTime = categoryPost.getMaxTime();
                    minTime = categoryPost.getMinTime();
                    return Observable.just(categoryPost.getPosts());
                }
            });
        }
        return recommend;
    }

    /**
     * 随机数
     *
     * @param min - Minimum value
     * @param max - Maximum value
     * @param n   - Number of random values
     * @return Set of random numbers between min and max.
     */
    public static HashSet<Integer> randomSet(int min, int max, int n) {
        // Each draw is (int)(Math.random() * (max - min)) + min, which gives a value from min to
        // max - 1. For min 1 and max 10, that is 1 to 9. The HashSet drops repeated draws.
        HashSet<Integer> set = new HashSet<>();
        int[] sun= new int[2];
        for (int i=0; i<n; i++) {
            int num = (int) (Math.random() * (max - min)) + min;
            sun[i] = num;
            set.add(num);
        }
        int setSize = set.size();
        // n must be at most 2, the length of sun; callers here pass 1. With n = 1, sun[1] stays 0,
        // so a draw of 1 meets the differ-by-one test and randomSet is called again with n -
        // setSize.
        if (setSize < n || sun[0] - sun[1] == 1 || sun[1] - sun[0] == 1) {
            randomSet(min, max, n - setSize);
        }
        return set;
    }

    /**
     * 广点通广告
     */
    public Observable<List<NativeExpressADView>> advertising() {
        // Each call makes a new subject before loading. NativeExpressAD's callbacks come to this
        // fragment, and they complete the latest request's stream.
        behaviorSubject = BehaviorSubject.create();
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        NativeExpressAD mADManager = new NativeExpressAD(getActivity(), adSize, "YOUR_GDT_APP_ID", Constants.getAdvertisingStyle(), this);
        mADManager.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        // Requests a single ad, full width and auto height, with video set to play muted.
        mADManager.loadAD(1);
        return behaviorSubject.share();
    }

    @Override
    public void onNoAD(AdError adError) {
        LogHelper.e(TAG, "adError: " + adError.getErrorMsg());
        // An empty list means the subscriber in getPosts inserts nothing.
        behaviorSubject.onNext(new ArrayList<>(0));
        behaviorSubject.onComplete();
    }

    /**
     * 广告加载
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        LogHelper.e(TAG, "onADLoaded: " + adList.size());
        behaviorSubject.onNext(adList);
        behaviorSubject.onComplete();
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        LogHelper.e(TAG, "onRenderFail: " + adView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        LogHelper.e(TAG, "onRenderSuccess: " + adView.toString());
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        LogHelper.e(TAG, "onADExposure: " + adView.toString());
    }

    /**
     * 广告点击
     */
    @Override
    public void onADClicked(NativeExpressADView adView) {
        LogHelper.e(TAG, "onADClicked: " + adView.toString());
        // Only logged-in users report the click. The response is ignored, and failures are logged
        // and shown as a toast.
        if (Utils.isLogin()) {
            Disposable disposable = PostsRepository.clickAdvertising().subscribe(new Consumer<ResponseWrapper>() {
                @Override
                public void accept(ResponseWrapper responseWrapper) {

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable){
                    LogHelper.e("throwable", throwable);
                    ToastUtils.show(throwable.getMessage());
                }
            });
            addDisposable(disposable);
        }
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        LogHelper.e(TAG, "onADClosed: " + adView.toString());
        // The position is the one stored in onBindView. The ad is removed from the data list at
        // that index, and from the map.
        int removedPosition = mAdViewPositionMap.remove(adView);
        removeADView(removedPosition);
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        LogHelper.e(TAG, "onADLeftApplication: " + adView.toString());
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        LogHelper.e(TAG, "onADOpenOverlay: " + adView.toString());
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        LogHelper.e(TAG, "onADCloseOverlay");
    }

    /**
     * 移除广告
     */
    public void removeADView(int position) {
        // Removes by index, so the position must still match the ad's place in the list. The full
        // refresh after notifyItemRemoved redraws every row.
        mWrapperAdapter.getDataList().remove(position);
        mWrapperAdapter.notifyItemRemoved(position);
        mWrapperAdapter.notifyDataSetChanged();
    }

    /**
     * This nested class is static, so it reaches the shared position map and not any fragment
     * instance.
     */
    public static class AdvertisingHolder extends RecyclerHolder<NativeExpressADView> {

        public ViewGroup container;

        public AdvertisingHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.express_ad_container);
        }

        @Override
        public void onBindView(NativeExpressADView adView) {
            // The position is stored before the early return, so a rebind of the same view at a
            // new place still updates the map.
            mAdViewPositionMap.put(adView, getLayoutPosition());
            if (container.getChildCount() > 0 && container.getChildAt(0) == adView) {
                return;
            }
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            // A view can have only one parent, and adding a view still attached elsewhere throws.
            // The ad is therefore detached from its old container first.
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            // Rendering happens only after a fresh attach; a rebind into the same container
            // returns earlier without rendering again.
            adView.render();
        }
    }

    /**
     * 文章点击回调
     */
    private OnPostListener mOnPostListener = new OnPostListener() {
        @Override
        public void onPostClick(int position) {
            // Only post items open a page. The image passed along is the post's first image, or a
            // fixed default when the post has none.
            Object object = mWrapperAdapter.getItem(position);
            if (object instanceof PostsBean) {
                PostsBean post = (PostsBean) object;
                if (post != null) {
                    WebViewCommentActivity.start(getActivity(), post.getUrl(), post.getImages().size() != 0 ? post.getImages().get(0) : "http://download.example/img/tomato.png", post.getAbstractX(), post.getId(), true);
                }
            }
        }
    };

    /**
     * 刷新提示
     */
    private void setRecommendHint(int size) {
        // Example: a pull-down batch of 8 posts gains the marker row and arrives as 9 items, so
        // the hint reports 7.
        if (size == 0) {
            mTvRecommendHint.setText("小编正在努力为您加载...");
        } else {
            mTvRecommendHint.setText("【番茄看点】 已为您更新"+(size-2)+"条资讯");
        }
        mTvRecommendHint.setVisibility(View.VISIBLE);
        // After one second, on the main thread, the hint slides up by its own height over 300 ms
        // and is hidden when the animation ends.
        Disposable disposable = Observable.timer(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                TranslateAnimation mHiddenAction = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
                mHiddenAction.setDuration(300);
                mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTvRecommendHint.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mTvRecommendHint.startAnimation(mHiddenAction);
            }
        });
        addDisposable(disposable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ad views still in the list are destroyed and removed from the static map, because the
        // map outlives this fragment's view.
        if (mWrapperAdapter != null) {
            List<Object> objectList = mWrapperAdapter.getDataList();
            if (objectList.size() > 0) {
                for (int i = 0; i < objectList.size(); i++) {
                    if (objectList.get(i) instanceof NativeExpressADView) {
                        NativeExpressADView expressADView = (NativeExpressADView)objectList.get(i);
                        expressADView.destroy();
                        mAdViewPositionMap.remove(expressADView);
                    }
                }
            }
        }
    }
}
