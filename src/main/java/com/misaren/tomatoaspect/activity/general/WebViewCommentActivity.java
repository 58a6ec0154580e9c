/*
 * Shows one article as a web page and a paged comment list beneath it, with a bottom bar for
 * writing a comment, favouriting, sharing and jumping to the comments, and an optional video
 * player above. The WebView sits in the RecyclerView's header, so the page and the comments scroll
 * as one list. onCreate runs initView, then setWebView, then showLoginHint. The first
 * onPageFinished loads the comments, shows the guide overlay and wires the bottom bar, and it does
 * this once. Page scripts call back into the activity through JavaScriptInterface, and the static
 * title, URL, image and description fields feed every share action.
 */
package com.misaren.tomatoaspect.activity.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.nukc.stateview.StateView;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.account.LoginActivity;
import com.misaren.tomatoaspect.activity.base.UpdateStatusActivity;
import com.misaren.tomatoaspect.activity.mine.FollowUserActivity;
import com.misaren.tomatoaspect.adapter.CommentAdapter;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.Comment;
import com.misaren.tomatoaspect.data.user.CommentCount;
import com.misaren.tomatoaspect.data.wordpress.CollectionState;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.event.UpdateCollectionEvent;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.StringUtils;
import com.misaren.tomatoaspect.utils.TimeUtils;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.DialogUtils;
import com.misaren.tomatoaspect.utils.app.MyToastUtils;
import com.misaren.tomatoaspect.utils.app.QQShareListener;
import com.misaren.tomatoaspect.utils.app.ShareUtils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.utils.app.UMengUtils;
import com.misaren.tomatoaspect.view.CustomDialog;
import com.misaren.tomatoaspect.view.SimpleDividerDecoration;
import com.misaren.tomatoaspect.view.app.FastScrollManger;
import com.misaren.tomatoaspect.view.app.MyWebView;
import com.misaren.tomatoaspect.view.guide.HighLightGuideView;
import com.misaren.tomatoaspect.view.video.NiceVideoPlayer;
import com.misaren.tomatoaspect.view.video.NiceVideoPlayerController;
import com.misaren.tomatoaspect.view.video.NiceVideoPlayerManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.Tencent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The updateStatus hook inherited from UpdateStatusActivity is overridden at the end of the class
 * to replace an edited comment in place.
 */
public class WebViewCommentActivity extends UpdateStatusActivity {
    /**
     * Intent extra keys, read back in initView and again in onResume. Each start overload fills a
     * different subset of them. Missing ones fall back to the defaults in initView: headlines
     * true, menu true, video false, pid -1, guide -1.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_IS_MENU = "extra_is_menu";
    public static final String EXTRA_IS_PID = "extra_is_pid";
    /**
     * The key carries the description text passed to start; it is shared in every share call and
     * restored in onResume.
     */
    public static final String EXTRA_IS_CONT = "extra_is_description";
    public static final String EXTRA_IS_HEADLINES = "extra_is_headlines";
    public static final String EXTRA_HASVIDEO = "extra_hasVideo";
    public static final String EXTRA_POSTBEAN = "extra_PostBean";
    public static final String EXTRA_IMAGE_URL = "extra_image_url";
    /**
     * Guide type 0, 1 or 2 picks an overlay in showHintView. Any other value, including the
     * default -1, shows none.
     */
    public static final String EXTRA_GUIDE = "extra_guide";

    private MyWebView mWebView;
    private RecyclerView mRecyclerView;

    /**
     * Comment total shown on the badge. Each comment page response resets it from the server
     * count, and each comment posted here adds one.
     */
    private int mCommentCount;
    private CustomChromeClient mWebChromeClient;
    private StateView mStateView;
    private ProgressBar mProgressBar;
    private TextView mWriteCommentLayout;
    private FrameLayout mActionCommontLayout;
    private TextView mTvUnreadCount;
    private ImageView mActionFavor;
    private ImageView mActionRepost;
    private Toolbar mToolbar;
    private LinearLayout llToolbarRootView;
    private RelativeLayout rlToolbar;
    private ImageView btnQuit;
    private FrameLayout mFlVideo;
    private NiceVideoPlayer mNiceVideoPlayer;
    private CommentAdapter mAdapter;
    /**
     * Page index sent to getCommentList, starting at 1. Load-more raises it, and a failed later
     * page lowers it again so the next attempt asks for the same page. Only page 1 gets the type-2
     * item and the type-3 placeholder.
     */
    private int mPage = 1;
    /**
     * Page URL built from the pid. Its host also decides in isArticleHost which links may load
     * inside this WebView.
     */
    private String fixedUrl;
    /**
     * These four fields are static, so every instance of this screen shares them, and CommentActivity
     * shares with them. Opening a recommended article overwrites them; onResume sets them back to
     * this article's values when it is in front again.
     */
    public static String mImageUrl = "http://download.app.example/img/tomato.png";
    public static String mUrl;
    public static String mTitle;
    public static String description;
    /**
     * Post id used for the page URL and for every repository call. It is -1 when the intent lacks
     * it.
     */
    private int mPid;
    private boolean mIsHeadlines;
    private boolean mIsShowMenu;
    private PostsBean postsBean;
    private boolean mHasVideo;
    private boolean mIsShare;
    /**
     * isRed is set once the reader has scrolled far enough, and isArrivalsTime once the dwell
     * timer fires. isCarriedRx keeps that timer from starting twice. postAddVideoRed sends its
     * request only when both of the first two are true.
     */
    private boolean isRed = false;
    private boolean isArrivalsTime = false;
    private boolean isCarriedRx = false;
    private int mGuideType;
    /**
     * Guards onPageFinished so comment loading, the guide and the listeners run only for the first
     * finished page, not again after a reload.
     */
    private boolean isGetComment = false;

    /**
     * @param context     上下文
     * @param url         链接
     * @param description 描述
     * @param isShowMenu  是否显示右上角菜单
     * @param isHeadlines 是否是头条数据
     */
    public static void start(Context context, String url, String description, boolean isShowMenu, boolean isHeadlines) {
        // The context may be an Activity or another Context such as a push receiver's; from the
        // latter the page opens in a new task and without the fade transition.
        Intent starter = new Intent(context, WebViewCommentActivity.class);
        starter.putExtra(EXTRA_URL, url);
        starter.putExtra(EXTRA_IS_MENU, isShowMenu);
        starter.putExtra(EXTRA_IS_HEADLINES, isHeadlines);
        starter.putExtra(EXTRA_IS_CONT, description);
        if (!(context instanceof Activity)) starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
        if (context instanceof Activity) ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * @param context     上下文
     * @param url         链接
     * @param description 描述
     * @param isHeadlines 是否是头条数据
     */
    public static void start(Context context, String url, String imageUrl, String description, int pid, boolean isHeadlines) {
        // Precondition: the context must be an Activity, because the transition call casts it.
        // This overload doesn't set EXTRA_IS_MENU, so the menu uses its default of shown.
        Intent starter = new Intent(context, WebViewCommentActivity.class);
        starter.putExtra(EXTRA_URL, url);
        starter.putExtra(EXTRA_IMAGE_URL, imageUrl);
        starter.putExtra(EXTRA_IS_PID, pid);
        starter.putExtra(EXTRA_IS_HEADLINES, isHeadlines);
        starter.putExtra(EXTRA_IS_CONT, description);
        context.startActivity(starter);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 带引导
     *
     * @param guideType 引导类型
     */
    public static void start(Context context, String url, String imageUrl, String description, int pid, boolean isHeadlines, int guideType) {
        // Same extras as the overload above, plus EXTRA_GUIDE, which showHintView reads to choose
        // an overlay.
        Intent starter = new Intent(context, WebViewCommentActivity.class);
        starter.putExtra(EXTRA_URL, url);
        starter.putExtra(EXTRA_IMAGE_URL, imageUrl);
        starter.putExtra(EXTRA_IS_PID, pid);
        starter.putExtra(EXTRA_IS_HEADLINES, isHeadlines);
        starter.putExtra(EXTRA_IS_CONT, description);
        starter.putExtra(EXTRA_GUIDE, guideType);
        context.startActivity(starter);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * @param hasVideo 是否视频
     */
    public static void start(Context context, String url, String imageUrl, String description, int pid, boolean isHeadlines, boolean hasVideo) {
        // Without a PostsBean, setWebView keeps the plain toolbar layout, yet mHasVideo still
        // controls the screen-on flag in onResume and onPause and still blocks scroll tracking in
        // scrollChangedClick.
        Intent starter = new Intent(context, WebViewCommentActivity.class);
        starter.putExtra(EXTRA_URL, url);
        starter.putExtra(EXTRA_IMAGE_URL, imageUrl);
        starter.putExtra(EXTRA_IS_PID, pid);
        starter.putExtra(EXTRA_IS_HEADLINES, isHeadlines);
        starter.putExtra(EXTRA_IS_CONT, description);
        starter.putExtra(EXTRA_HASVIDEO, hasVideo);
        context.startActivity(starter);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * @param isHeadlines 是否是头条数据
     * @param hasVideo    是否是视频
     */
    public static void start(Context context, String url, String imageUrl, String description, int pid, boolean isHeadlines, boolean hasVideo, PostsBean postsBean) {
        // The PostsBean travels as a Parcelable and is read back with getParcelableExtra.
        // setWebView needs both it and hasVideo to set up the video player.
        Intent starter = new Intent(context, WebViewCommentActivity.class);
        starter.putExtra(EXTRA_URL, url);
        starter.putExtra(EXTRA_IMAGE_URL, imageUrl);
        starter.putExtra(EXTRA_IS_PID, pid);
        starter.putExtra(EXTRA_IS_HEADLINES, isHeadlines);
        starter.putExtra(EXTRA_IS_CONT, description);
        starter.putExtra(EXTRA_HASVIDEO, hasVideo);
        starter.putExtra(EXTRA_POSTBEAN, postsBean);
        context.startActivity(starter);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_comment);
        if (mHasVideo) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // initView has to run first: it reads the extras and finds the views that setWebView and
        // showLoginHint use.
        initView();
        setWebView();
        showLoginHint();
    }

    @SuppressLint("CheckResult")
    private void initView() {
        // The StateView is put over this activity's content. It shows its retry state when the
        // WebView reports a load error.
        mStateView = StateView.inject(this, true);
        mIsHeadlines = getIntent().getBooleanExtra(EXTRA_IS_HEADLINES, true);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        description = getIntent().getStringExtra(EXTRA_IS_CONT);
        postsBean = getIntent().getParcelableExtra(EXTRA_POSTBEAN);
        mIsShowMenu = getIntent().getBooleanExtra(EXTRA_IS_MENU, true);
        mHasVideo = getIntent().getBooleanExtra(EXTRA_HASVIDEO, false);
        String IMAGE_URL = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        // The shared static image URL changes only when the intent gives a non-empty one.
        // Otherwise it keeps the default or the value another article left there.
        if (!TextUtils.isEmpty(IMAGE_URL)) mImageUrl = IMAGE_URL;
        mPid = getIntent().getIntExtra(EXTRA_IS_PID, -1);
        mGuideType = getIntent().getIntExtra(EXTRA_GUIDE, -1);
        mRecyclerView = findViewById(R.id.recyclerView);
        // The adapter starts empty, and the WebView layout is added as its header. Adapter
        // position is therefore data index + 1, which is why updateStatus notifies i + 1 and why
        // position 2 means the first comment after the type-2 item.
        mAdapter = new CommentAdapter(new ArrayList<>(), null, mPid, getCompositeDisposable(), false);
        View headerView = View.inflate(this, R.layout.layout_webview, null);
        mWebView = headerView.findViewById(R.id.web_view);
        mAdapter.addHeaderView(headerView);
        // getScrolledDistance later casts this layout manager to LinearLayoutManager.
        mRecyclerView.setLayoutManager(new FastScrollManger(this));
        mRecyclerView.addItemDecoration(new SimpleDividerDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
        // The page loaded is always built from the pid, whatever EXTRA_URL holds; that URL is used
        // only for sharing. For example, pid 42 ends the URL in ?pid=42, and a missing pid gives
        // pid=-1.
        fixedUrl = "https://articles.app.example/p/index.html?pid=" + mPid;
        mWebView.loadUrl(fixedUrl);
        mProgressBar = findViewById(R.id.progress_bar);
        mWriteCommentLayout = findViewById(R.id.write_comment_layout);
        mTvUnreadCount = findViewById(R.id.tv_unread_count);
        mActionCommontLayout = findViewById(R.id.action_commont_layout);
        mActionFavor = findViewById(R.id.action_favor);
        mActionRepost = findViewById(R.id.action_repost);
        mToolbar = findViewById(R.id.toolbar);
        llToolbarRootView = findViewById(R.id.ll_toolbar_root_view);
        rlToolbar = findViewById(R.id.rl_toolbar);
        btnQuit = findViewById(R.id.btn_quit);
        mFlVideo = findViewById(R.id.fl_video);
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retry reloads the current page. isGetComment keeps the setup in onPageFinished
                // from running a second time.
                mWebView.reload();
            }
        });
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setWebView() {
        /**
         * 注意 4.2版本漏洞
         */
        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "androidjs");
        mWebChromeClient = new CustomChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Any load error switches the StateView to its retry state, whose button reloads
                // the page.
                mStateView.showRetry();
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
                // The title is read again for every loaded resource, so toolbar and mTitle follow
                // the page's current title. Headline posts keep an empty toolbar title.
                mTitle = webView.getTitle();
                // For example, when the page title reads "Daily brief", a headline post keeps the
                // toolbar blank, but mTitle still becomes "Daily brief" for sharing.
                mToolbar.setTitle(mIsHeadlines ? "" : webView.getTitle());
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the WebView from loading the URL. URLs that don't start
                // with "http" are always consumed here; when an app can handle one, the user is
                // first asked whether to open it. http(s) links on another host open in
                // WebViewActivity. Only http(s) links on the article's own host return false and
                // load here.
                boolean isInspect = false;
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // The app name shown in the prompt comes from substring checks on the URL.
                        // It stays empty when none match, and when more than one matches, the last
                        // check wins.
                        String name = "";
                        if (url.contains("taobao.com")) {
                            name = "手机淘宝";
                        }
                        if (url.contains("jd.com")) {
                            name = "手机京东";
                        }
                        if (url.contains("tmall.com")) {
                            name = "手机天猫";
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewCommentActivity.this);
                        builder.setTitle("即将打开”" + name + "“应用，立即打开?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("打开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The toast is posted to the WebView's message queue, so it runs
                                // after the dialog click handler has returned.
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show("正在打开APP....");
                                    }
                                });
                                // NEW_TASK with RESET_TASK_IF_NEEDED starts the external app in
                                // its own task, not on top of this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(intent);
                            }
                        }).show();
                    }
                    isInspect = true;
                } else if (!isArticleHost(url)) {
                    WebViewActivity.start(WebViewCommentActivity.this, url);
                    isInspect = true;
                }
                return isInspect;
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                // A zoom jump of more than 7 is undone through the initial scale. For example, 1.0
                // to 9.0 sets (1.0 / 9.0) * 100 = 11.11, which the int cast truncates to 11.
                if (newScale - oldScale > 7) {
                    //异常放大，缩回去。
                    view.setInitialScale((int) ((oldScale / newScale) * 100));
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The flag is set before the calls, so the block runs once even though
                // onPageFinished can fire for later loads.
                if (!isGetComment) {
                    isGetComment = true;
                    getComment();
                    showHintView();
                    onListener();
                }
            }
        });
        // The video layout needs both the flag and a PostsBean. It hides the normal toolbar, shows
        // rlToolbar with its quit button and the video frame, and gives the player the post's
        // video path and title.
        if (mHasVideo && postsBean != null) {
            mNiceVideoPlayer = findViewById(R.id.nice_video_player);
            mNiceVideoPlayer.setVisibility(View.VISIBLE);
            llToolbarRootView.setVisibility(View.GONE);
            rlToolbar.setVisibility(View.VISIBLE);
            mFlVideo.setVisibility(View.VISIBLE);
            NiceVideoPlayerController controller = new NiceVideoPlayerController(this);
            controller.setTitle(postsBean.getTitle());
            controller.setData(postsBean);
            mNiceVideoPlayer.setController(controller);
            mNiceVideoPlayer.setUp(postsBean.getVideo_path(), null);
            // The first post image becomes the player cover, but only when the list has one.
            if (postsBean.getImages().size() != 0) {
                controller.setImage(postsBean.getImages().get(0));
            }
        } else {
            llToolbarRootView.setVisibility(View.VISIBLE);
            rlToolbar.setVisibility(View.GONE);
            mFlVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Compares hosts case-insensitively with the host of fixedUrl. A URL that has no parsable host
     * gives false, so shouldOverrideUrlLoading sends it to WebViewActivity.
     */
    private boolean isArticleHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(fixedUrl).getHost());
    }

    @SuppressLint("CheckResult")
    private void onListener() {
        // The collection state is read and the click reported only for a logged-in user on a
        // headline post. The bottom-bar listeners below are set in every case.
        if (Utils.isLogin() && mIsHeadlines) {
            Disposable disposable = PostsRepository.getCollectionState(mPid)
                    .subscribe(new Consumer<CollectionState>() {
                        @Override
                        public void accept(CollectionState collectionState) {
                            if (collectionState.getIsCollected()) {
                                mActionFavor.setImageDrawable(ContextCompat.getDrawable(WebViewCommentActivity.this, R.drawable.ic_collection_true));
                            } else {
                                mActionFavor.setImageDrawable(ContextCompat.getDrawable(WebViewCommentActivity.this, R.drawable.ic_collection_false));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogHelper.e("error", throwable);
                        }
                    });
            addDisposable(disposable);

            getStatus();
        }
        mWriteCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment dialog opens only when Utils.loginIfNeed returns false. The same
                // check guards favouriting and the follow, collection and media bridge calls.
                if (!Utils.loginIfNeed(WebViewCommentActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebViewCommentActivity.this, R.style.MyDialog);
                    final View view = LayoutInflater.from(WebViewCommentActivity.this).inflate(R.layout.dialog_comment, null);
                    final EditText mEtContent = view.findViewById(R.id.et_content);
                    Button mBtnRelease = view.findViewById(R.id.btn_release);
                    final AlertDialog myDialog = builder.create();
                    Window window = myDialog.getWindow();
                    myDialog.setView(view);
                    window.setGravity(Gravity.BOTTOM);
                    myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            InputMethodManager imm =
                                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is requested in onShow, once the dialog window and its
                            // EditText are attached, so the user can type at once.
                            imm.showSoftInput(mEtContent, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    mBtnRelease.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onClick(View v) {
                            // Only empty text is refused. Text made only of spaces still gets
                            // posted.
                            if (TextUtils.isEmpty(mEtContent.getText().toString())) {
                                ToastUtils.show("请输入内容");
                            } else {
                                // The dialog is dismissed right after subscribing, before the
                                // server answers. On success the badge, the scroll position and
                                // the list are updated; on failure the error message is shown as a
                                // toast.
                                Disposable disposable = PostsRepository.posComment(mPid, mEtContent.getText().toString())
                                        .subscribe(new Consumer<Comment>() {
                                            @Override
                                            public void accept(Comment comment) throws Exception {
                                                mCommentCount++;
                                                mTvUnreadCount.setVisibility(View.VISIBLE);
                                                // The badge is capped. For example, a count of
                                                // 100000 shows "99999+", while 99999 shows itself.
                                                if (mCommentCount > 99999) {
                                                    mTvUnreadCount.setText(String.valueOf(99999) + "+");
                                                } else {
                                                    mTvUnreadCount.setText(String.valueOf(mCommentCount));
                                                }
                                                mRecyclerView.smoothScrollToPosition(2);
                                                comment.setItemType(1);
                                                // While only page 1 is loaded, the type-3 "no
                                                // comments" placeholder is taken out so the new
                                                // comment takes its place.
                                                if (mPage == 1) {
                                                    for (int i = 0;i < mAdapter.getData().size();i++){
                                                        if (mAdapter.getData().get(i).getItemType() == 3) {
                                                            mAdapter.remove(i);
                                                        }
                                                    }
                                                }
                                                // Data index 1 puts the new comment directly after
                                                // the type-2 item, at adapter position 2. With no
                                                // comments loaded (not a headline post) it goes first.
                                                mAdapter.addData(Math.min(1, mAdapter.getData().size()),comment);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                LogHelper.e("error", throwable);
                                                ToastUtils.show(throwable.getMessage());
                                            }
                                        });
                                addDisposable(disposable);
                                myDialog.dismiss();
                            }
                        }
                    });
                    // The window is resized after show() to full width and content height, and the
                    // decor padding is removed, so the dialog runs edge to edge along the bottom
                    // gravity set above.
                    myDialog.show();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    myDialog.onWindowAttributesChanged(params);
                    // Scrolls to adapter position 2, the first comment slot under the type-2 item,
                    // so the thread is visible behind the dialog.
                    mRecyclerView.smoothScrollToPosition(2);
                }
            }
        });
        mActionFavor.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                if (!Utils.loginIfNeed(WebViewCommentActivity.this)) {
                    // The current state is fetched from the server before toggling, so the tap
                    // reflects the server and not the icon. A collected post is cancelled,
                    // otherwise it is added.
                    Disposable disposable = PostsRepository.getCollectionState(mPid)
                            .subscribe(new Consumer<CollectionState>() {
                                @Override
                                public void accept(CollectionState collectionState) {
                                    if (collectionState.getIsCollected()) {
                                        Disposable disposable = PostsRepository.cancelCollection(mPid)
                                                .subscribe(new Consumer<ResponseWrapper>() {
                                                    @Override
                                                    public void accept(ResponseWrapper responseWrapper) {
                                                        ToastUtils.show("取消收藏");
                                                        mActionFavor.setImageDrawable(ContextCompat.getDrawable(WebViewCommentActivity.this, R.drawable.ic_collection_false));
                                                        // The RxBus event carries false as its first
                                                        // argument, while the follow bridge call passes
                                                        // true, and the new collected state as its second,
                                                        // so other listeners can refresh.
                                                        RxBus.post(new UpdateCollectionEvent(false, false));
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) {
                                                        LogHelper.e("error", throwable);
                                                        ToastUtils.show(throwable.getMessage());
                                                    }
                                                });
                                        addDisposable(disposable);
                                    } else {
                                        Disposable disposable = PostsRepository.addCollect(mPid)
                                                .subscribe(new Consumer<ResponseWrapper>() {
                                                    @Override
                                                    public void accept(ResponseWrapper responseWrapper) {
                                                        ToastUtils.show("已收藏");
                                                        mActionFavor.setImageDrawable(ContextCompat.getDrawable(WebViewCommentActivity.this, R.drawable.ic_collection_true));
                                                        RxBus.post(new UpdateCollectionEvent(false, true));
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) {
                                                        LogHelper.e("error", throwable);
                                                        ToastUtils.show(throwable.getMessage());
                                                    }
                                                });
                                        addDisposable(disposable);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogHelper.e("error", throwable);
                                    ToastUtils.show(throwable.getMessage());
                                }
                            });
                    addDisposable(disposable);
                }
            }
        });

        mActionRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares with the static title, URL, image and description, the same fields the
                // menu share and the two WeChat bridge calls use.
                DialogUtils.shareUDialog(WebViewCommentActivity.this, mTitle, mUrl, mImageUrl, description, mPid, false);
            }
        });

        mActionCommontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to adapter position 2, where the comment list starts under the header and
                // the type-2 item.
                mRecyclerView.smoothScrollToPosition(2);
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getComment() {
        // The load-more listener is set again on each call. Each trigger raises mPage and calls
        // getComment again for the next page. Only headline posts request comments at all.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage++;
                mAdapter.setEnableLoadMore(true);
                getComment();
            }
        }, mRecyclerView);
        if (mIsHeadlines) {
            Disposable disposable = PostsRepository.getCommentList(mPid, mPage)
                    .flatMap(new Function<CommentCount, ObservableSource<List<Comment>>>() {
                        @Override
                        public ObservableSource<List<Comment>> apply(CommentCount commentCount) {
                            // The total is taken from every page response, so a later page also
                            // refreshes the badge. When the count is 0 or less the badge is left
                            // as it was.
                            mCommentCount = commentCount.getCount();
                            if (mCommentCount > 0) {
                                mTvUnreadCount.setVisibility(View.VISIBLE);
                                if (mCommentCount >= 99999) {
                                    mTvUnreadCount.setText(String.valueOf(99999) + "+");
                                } else {
                                    mTvUnreadCount.setText(String.valueOf(mCommentCount));
                                }
                            }
                            return Observable.just(commentCount.getComments());
                        }
                    })
                    .subscribe(new Consumer<List<Comment>>() {
                        @Override
                        public void accept(List<Comment> comments) throws Exception {

                            // Server comments become type 1 items. Types 2 and 3 are the
                            // list-header item and the empty placeholder, built only for page 1.
                            for (int i = 0; i < comments.size(); i++) {
                                comments.get(i).setItemType(1);
                            }
                            // Both inserts go to index 0, so an empty first page ends up as [type
                            // 2, type 3], and a non-empty one as [type 2, comment...].
                            if (mPage == 1) {
                                if (comments.size() == 0) {
                                    Comment emptyComment = new Comment();
                                    emptyComment.setItemType(3);
                                    comments.add(0, emptyComment);
                                }
                                Comment comment = new Comment();
                                comment.setItemType(2);
                                comments.add(0, comment);
                            }
                            mAdapter.addData(comments);
                            // The size is counted after the page-1 inserts. For example, an empty
                            // page 1 gives 2 items, the placeholder is found and load-more is just
                            // switched off. Page 2 with 4 comments calls loadMoreEnd. Ten or more
                            // items call loadMoreComplete and wait for the next scroll.
                            if (comments.size() < 10) {
                                boolean isShowNullView = false;
                                for (int i = 0; i < mAdapter.getData().size(); i++) {
                                    if (mAdapter.getData().get(i).getItemType() == 3) {
                                        isShowNullView = true;
                                    }
                                }
                                if (!isShowNullView) {
                                    mAdapter.loadMoreEnd();
                                } else {
                                    mAdapter.setEnableLoadMore(false);
                                }
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed later page rolls mPage back and marks the load-more footer
                            // failed so it can be tried again. A failed first page only shows the
                            // toast.
                            if (mPage > 1) {
                                mPage--;
                                mAdapter.loadMoreFail();
                            }
                            ToastUtils.show(throwable.getMessage());
                            LogHelper.e("error", throwable);
                        }
                    });
            addDisposable(disposable);
        }
    }

    @SuppressLint("CheckResult")
    private void getStatus() {
        // Reports a click for this post. The reply is ignored, and errors are only logged.
        Disposable disposable = PostsRepository.click(mPid)
                .subscribe(new Consumer<ResponseWrapper>() {
                    @Override
                    public void accept(ResponseWrapper warper) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogHelper.e("error", throwable);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Injects a script that makes images open through window.androidjs.openImage, which starts
     * ImagePreviewActivity. The loop skips the first image and the last six: with 10 images, i
     * runs over 1, 2 and 3.
     */
    @JavascriptInterface
    private void addImageClickListner() {
        // 遍历img节点并添加onclick函数，点击时调用本地接口传递图片url
        mWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=1;i<objs.length-6;i++)  " +
                "{    objs[i].onclick=function()  " +
                "    {  " +
                "        window.androidjs.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    private void scrollChanged() {
        // Each call adds one more listener, and every change of scroll state schedules a check one
        // second later. The first check also starts a dwell timer whose length in milliseconds
        // equals getScrolledDistanceAll().
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @SuppressLint("CheckResult")
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The timer runs on the io scheduler and delivers on the main thread, so the
                // RecyclerView and WebView are read on the UI thread.
                Disposable disposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                // The scroll condition can set isRed only once. For example, with
                                // a header 3299 px tall the total is 2000, so more than 1400 px
                                // must be scrolled, and the WebView title must differ from the app
                                // name.
                                if (getScrolledDistance() > getScrolledDistanceAll() * 0.7 && !isRed && !mWebView.getTitle().equals(getString(R.string.app_name))) {
                                    LogHelper.i("onScrollStateChanged", "getScrolledDistance()=" + getScrolledDistance() + "getScrolledDistanceAll()=" + getScrolledDistanceAll());
                                    isRed = true;
                                    LogHelper.i("onScrollStateChanged", "长度够了");
                                    postAddVideoRed(isRed, isArrivalsTime);
                                }
                                if (!isCarriedRx) {
                                    isCarriedRx = true;
                                    int count = getScrolledDistanceAll();
                                    // With the same 3299 px header, the dwell timer waits 2000 ms
                                    // before it sets isArrivalsTime.
                                    Disposable disposable = Observable.timer(count, TimeUnit.MILLISECONDS)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<Long>() {
                                                @Override
                                                public void accept(Long aLong) {
                                                    isArrivalsTime = true;
                                                    LogHelper.i("onScrollStateChanged", "时间够了");
                                                    postAddVideoRed(isRed, isArrivalsTime);
                                                }
                                            });
                                    addDisposable(disposable);
                                }
                            }
                        });
                addDisposable(disposable);
            }
        });
    }

    /**
     * Shows at most one overlay: type 0 shows an image with no highlight, type 1 highlights the
     * share button, type 2 highlights the write-comment field. A touch outside dismisses it.
     */
    private void showHintView() {
        if (mGuideType == 0) {
            HighLightGuideView.builder(this)
                    .addNoHighLightGuidView(R.drawable.bg_red)
                    .setTouchOutsideDismiss(true)
                    .show();
        } else if (mGuideType == 1) {
            HighLightGuideView.builder(this)
                    .addHighLightGuidView(mActionRepost, R.drawable.bg_share)
                    .setHighLightStyle(0)
                    .setTouchOutsideDismiss(true)
                    .show();
        } else if (mGuideType == 2) {
            HighLightGuideView.builder(this)
                    .addHighLightGuidView(mWriteCommentLayout, R.drawable.bg_comment)
                    .setHighLightStyle(0)
                    .setTouchOutsideDismiss(true)
                    .show();
        }
    }

    /*计划*/
    @SuppressLint("CheckResult")
    private void postAddVideoRed(boolean isRed, boolean isArrivalsTime) {
        // Both timers call this, and the flags are never reset. The request is therefore sent by
        // whichever condition comes true second, at most once per screen. On success MyToastUtils
        // shows toast_view with the value 3000.
        if (isRed && isArrivalsTime) {
            Disposable disposable = PostsRepository.addVideoRed(mPid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseWrapper>() {
                        @Override
                        public void accept(ResponseWrapper wrapper) {
                            MyToastUtils toastUtils = new MyToastUtils(WebViewCommentActivity.this, R.layout.toast_view);
                            toastUtils.show(3000);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogHelper.e("throwable", throwable.getMessage());
                        }
                    });
            addDisposable(disposable);
        }
    }

    /*计划*/
    private int getScrolledDistance() {
        // Estimates the scroll offset as if every item above had the first visible item's height:
        // (position + 1) * height - decorated bottom. For example, with the header at position 0,
        // 3000 px tall and its bottom at 1200, the result is 1800. It is 0 when no child is laid
        // out.
        int position = 0, top = 0;
        if (mRecyclerView != null) {
            LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (manager != null) {
                View firstView = mRecyclerView.getChildAt(0);
                if (firstView != null) {
                    position = manager.findFirstVisibleItemPosition();
                    int firstVisibleItemHeight = firstView.getHeight();
                    top = manager.getDecoratedBottom(firstView);
                    return (position + 1) * firstVisibleItemHeight - top;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first laid-out child's height minus 1299, or 0 when there is none. The first
     * child is the WebView header only while the header is on screen.
     */
    private int getScrolledDistanceAll() {
        int firstVisibleItemHeight = 0;
        if (mRecyclerView != null) {
            View firstView = mRecyclerView.getChildAt(0);
            if (firstView != null) {
                firstVisibleItemHeight = firstView.getHeight();
                return firstVisibleItemHeight - 1299;
            }
        }
        return firstVisibleItemHeight;
    }

    public class JavaScriptInterface {
        private Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void resize(final float mHeight) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page reports its content height in CSS pixels, and it is scaled by
                    // screen density. For example, 1500 at density 3.0 gives 4500 px. The WebView
                    // is then as tall as its content, and the RecyclerView does all the scrolling.
                    int newHeight = (int) (mHeight * getResources().getDisplayMetrics().density);
                    ViewGroup.LayoutParams linearParams = mWebView.getLayoutParams();
                    linearParams.height = newHeight;
                    mWebView.setLayoutParams(linearParams);
                }
            });
        }

        /*登录*/
        @JavascriptInterface
        public void login() {
            // context is the activity passed in setWebView, so the login screen opens on top of
            // this one.
            LoginActivity.start(context);
        }

        /*计划*/
        @JavascriptInterface
        public void scrollChangedClick() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scroll-and-dwell tracking starts only for a logged-in user on a headline
                    // post without video. Each call adds one more scroll listener.
                    if (Utils.isLogin() && !mHasVideo && mIsHeadlines) {
                        scrollChanged();
                    }
                }
            });
        }

        @JavascriptInterface
        public void addFollowOclick(boolean isFollow) {
            // The follow state goes out as an UpdateCollectionEvent whose first argument is true,
            // the opposite of the collection calls.
            if (!Utils.loginIfNeed(WebViewCommentActivity.this)) {
                if (isFollow) {
                    RxBus.post(new UpdateCollectionEvent(true, true));
                } else {
                    RxBus.post(new UpdateCollectionEvent(true, false));
                }
            }
        }

        /*微信分享*/
        @JavascriptInterface
        public void shareWechatCircle() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Timeline scene, while shareWechatFriend below uses the session scene. Both
                    // use the static share fields.
                    ShareUtils.shareToWeichat(WebViewCommentActivity.this, SendMessageToWX.Req.WXSceneTimeline, mTitle, mImageUrl, description, mUrl);
                }
            });
        }

        /*微信分享*/
        @JavascriptInterface
        public void shareWechatFriend() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareUtils.shareToWeichat(WebViewCommentActivity.this, SendMessageToWX.Req.WXSceneSession, mTitle, mImageUrl, description, mUrl);
                }
            });
        }

        /*复制*/
        @JavascriptInterface
        public void copy(String content) {
            StringUtils.copyText(WebViewCommentActivity.this, content);
        }

        @JavascriptInterface
        public void addCollection(boolean isCollection) {
            if (!Utils.loginIfNeed(WebViewCommentActivity.this)) {
                if (isCollection) {
                    RxBus.post(new UpdateCollectionEvent(false, true));
                } else {
                    RxBus.post(new UpdateCollectionEvent(false, false));
                }
            }
        }

        @JavascriptInterface
        public void mediaDetails(int mediaId, String media_avatar, String media_title) {
            if (!Utils.loginIfNeed(WebViewCommentActivity.this)) {
                FollowUserActivity.start(WebViewCommentActivity.this, mediaId, media_avatar, media_title);
            }
        }

        @JavascriptInterface
        public void toWebViewActivity(String url) {
            WebViewActivity.start(WebViewCommentActivity.this, url);
        }

        @JavascriptInterface
        public void toExplorer(String url) {
            Uri content_url = Uri.parse(url);
            String scheme = content_url.getScheme();
            // Only http and https are handed to an outside browser. Any other scheme, or none,
            // leaves the call without effect.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(content_url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void openImage(String img) {
            ImagePreviewActivity.start(WebViewCommentActivity.this, img);
        }

        @JavascriptInterface
        public void openWebUrl(String url) {
            WebViewActivity.start(WebViewCommentActivity.this, url);
        }

        @JavascriptInterface
        public void recommend(String imgUrl, String description, int pid, String url) {
            // An empty image argument reuses the current shared mImageUrl. Either way a new
            // instance of this screen opens as a headline post with the given pid.
            if (imgUrl.equals("")) {
                WebViewCommentActivity.start(WebViewCommentActivity.this, url, mImageUrl, description, pid, true);
            } else {
                WebViewCommentActivity.start(WebViewCommentActivity.this, url, imgUrl, description, pid, true);
            }
        }

        @JavascriptInterface
        public void videoRecommend(String title, String abstractX, String videoUrl, String media_avatar, int pid, String link) {
            // A PostsBean is built from the script's arguments. The media avatar is also its
            // single image, so setWebView uses it as the player cover. The post then opens through
            // the video overload, so the player is set up.
            PostsBean postsBean = new PostsBean();
            postsBean.setAbstractX(abstractX);
            postsBean.setVideo_path(videoUrl);
            List<String> postImages = new ArrayList<>();
            postImages.add(media_avatar);
            postsBean.setImages(postImages);
            postsBean.setTitle(title);
            postsBean.setType_id(0);
            postsBean.setMedia_avatar(media_avatar);
            postsBean.setId(pid);
            postsBean.setUrl(link);
            WebViewCommentActivity.start(WebViewCommentActivity.this, link, media_avatar, abstractX, pid, true, true, postsBean);
        }
    }

    public class CustomChromeClient extends WebChromeClient {

        private View mXProgressVideo;


        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // Shows a native dialog that can't be cancelled. Its key listener consumes every key,
            // so back doesn't close it. jsResult.confirm() runs right away, so the script
            // continues without waiting for the button.
            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定", null);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    LogHelper.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });

            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            jsResult.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar follows progress below 100 and is hidden at 100. This class never makes it
            // visible again, so later loads show no bar.
            if (newProgress < 100) {
                mProgressBar.setProgress(newProgress);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Headline posts keep the toolbar blank. mTitle always takes the received title for
            // sharing.
            if (mIsHeadlines) {
                mToolbar.setTitle("");
            } else {
                mToolbar.setTitle(title);
            }
            mTitle = title;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The loading view is inflated once and reused for every later video request.
            if (mXProgressVideo == null) {
                mXProgressVideo = LayoutInflater.from(WebViewCommentActivity.this).inflate(R.layout.video_loading_progress, null);
            }
            return mXProgressVideo;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // mIsShowMenu is true unless the first start overload passed false, so most entries show
        // the share menu.
        if (mIsShowMenu) {
            getMenuInflater().inflate(R.menu.menu_web, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        switch (item.getItemId()) {
            case R.id.action_share:
                // mIsShare is set before the share dialog opens. The share click is then reported
                // through UMengUtils.
                mIsShare = true;
                DialogUtils.shareUDialog(this, mTitle, mUrl, mImageUrl, description, mPid, false);
                UMengUtils.shareClick(this);
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first goes to the video player manager; when it handles the key, for example to
            // leave full screen, nothing else happens. Otherwise the screen finishes either way.
            // Without history the page is also blanked first, and the key falls through to super.
            if (NiceVideoPlayerManager.instance().onBackPressd()) return true;
            if (mWebView.canGoBack()) {
                finish();
                return true;
            } else {
                mWebView.loadUrl("about:blank");
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /*app登录提示*/
    private void showLoginHint() {
        if (mIsHeadlines) {
            // The prompt shows at most once a day, for a headline post and a user who isn't logged
            // in. Both buttons store the guide time, so the prompt stays hidden for the rest of
            // that day.
            boolean isNowDay = TimeUtils.IsToday(StorageHelper.getloginGuide());
            if (!isNowDay && !Utils.isLogin()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.view(R.layout.dialog_layout_guide_hint)
                        .style(R.style.DialogTheme)
                        .cancelTouchout(false);
                final CustomDialog dialog = builder.build();
                builder.addViewOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        LoginActivity.start(WebViewCommentActivity.this);
                        StorageHelper.saveLoginGuide();
                    }
                }, R.id.btn_login);
                builder.addViewOnclick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StorageHelper.saveLoginGuide();
                        dialog.dismiss();
                    }
                }, R.id.btn_shut);
                dialog.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Tencent SDK so QQShareListener receives the outcome of a QQ
        // share started from the share dialog.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers here is matched by resumeTimers in onResume. The video player is stopped
        // whenever the screen leaves the foreground.
        mWebView.onPause();
        mWebView.pauseTimers();
        NiceVideoPlayerManager.instance().stop();
        if (mHasVideo) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        mWebView.resumeTimers();
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        description = getIntent().getStringExtra(EXTRA_IS_CONT);
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_IMAGE_URL))) mImageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        // The title is read again from the WebView because another article's page may have changed
        // the static mTitle while this one was behind it.
        mTitle = mWebView.getTitle();
        if (mHasVideo) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Detached from its parent before destroy. The clients are set to null so no callback
            // reaches this activity's views after teardown.
            ViewGroup mRoot = (ViewGroup) mWebView.getParent();

            // remember: remove before release
            if (mRoot != null) {
                mRoot.removeView(mWebView);
            }

            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();

            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
        // Releases the shared player, and the screen-on flag is cleared for video posts.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        if (mHasVideo) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
    }

    @Override
    public void updateStatus(Comment bean) {
        // A match by id replaces the adapter item and notifies i + 1 because of the header. When
        // the match is among the first six data items, the list scrolls to the comment area. Its
        // item type is forced to a normal comment.
        bean.setItemType(1);
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            Comment comment = mAdapter.getData().get(i);
            if (comment.getId() == bean.getId()) {
                List<Comment> comments = mAdapter.getData();
                comments.set(i, bean);
                mAdapter.notifyItemChanged(i + 1, comments);
                if (i<=5){
                    mRecyclerView.smoothScrollToPosition(2);
                }
            }
        }
    }
}
