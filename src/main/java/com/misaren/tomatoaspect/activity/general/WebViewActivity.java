/*
 * Hosts a web page whose URL arrives as an intent extra, showing loading and retry states, a
 * progress bar and the page title, and bridging page scripts to native screens through an object
 * registered as "androidjs". onCreate inflates the layout, initView reads the URL and wires the
 * retry view, and setWebView installs the bridge, chrome client, download listener and navigation
 * client before loading the URL, so the views must exist before setWebView runs. Downloads ending
 * in ".apk" go through updateTask, which waits for storage permission and hands the URL to an
 * update service; other downloads and non-web links open in outside apps. The bridge shares money
 * and name fields between withdraw and cash, so a withdrawal the page starts can finish later,
 * after a WeChat bind event arrives over RxBus. Lifecycle methods pause, resume and tear down the
 * web view.
 */
package com.misaren.tomatoaspect.activity.general;

import android.Manifest;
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
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.nukc.stateview.StateView;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.activity.account.LoginActivity;
import com.misaren.tomatoaspect.activity.base.PermissionsActivity;
import com.misaren.tomatoaspect.activity.mine.FeedbackActivity;
import com.misaren.tomatoaspect.activity.mine.FollowUserActivity;
import com.misaren.tomatoaspect.activity.mine.WithdrawRecordingActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.event.ShareGuideEvent;
import com.misaren.tomatoaspect.event.ToIncomeDetailsEvent;
import com.misaren.tomatoaspect.event.UpdateBindEvent;
import com.misaren.tomatoaspect.event.UpdateCollectionEvent;
import com.misaren.tomatoaspect.event.WXLoginEvent;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.services.UpdateIntentService;
import com.misaren.tomatoaspect.utils.ActivityManager;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.StringUtils;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.DialogUtils;
import com.misaren.tomatoaspect.utils.app.QQShareListener;
import com.misaren.tomatoaspect.utils.app.ShareUtils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.LoadingDialog;
import com.misaren.tomatoaspect.view.app.MyWebView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.Tencent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * addDisposable and getCompositeDisposable, which the bridge calls to keep its RxJava
 * subscriptions, come through the PermissionsActivity hierarchy, since this class does not declare
 * them.
 */
public class WebViewActivity extends PermissionsActivity {

    /**
     * Refreshed from the page title on every loaded resource; updateTask builds the apk file name
     * from it, so a page titled "Foo" gives "tomato_-Foo.apk", and a null title gives
     * "tomato_-null.apk".
     */
    public String mTitle = null;
    /**
     * Start URL from the intent extra; loaded once in setWebView and passed to WebConfig.setCookie
     * on every resume, and it is not updated when the page navigates elsewhere.
     */
    public String mUrl = null;
    public static final String EXTRA_URL = "extra_url";
    /**
     * Thumbnail image passed to both invitation share dialogs in the bridge.
     */
    public static String mImageUrl = "http://download.site-one.example/img/tomato.png";
    private MyWebView mWebView;
    private ProgressBar mProgressBar;
    private StateView mStateView;
    /**
     * Last apk download URL, kept in a field because updateTask takes no arguments and may be
     * called again by EasyPermissions after the storage permission is granted.
     */
    private String url;
    private Button btnWithdrawRecording;
    private CustomChromeClient mWebChromeClient;

    /**
     * The context is cast to Activity after startActivity for the fade transition, so callers must
     * pass an Activity; every call in this class passes WebViewActivity.this.
     */
    public static void start(Context context, String url) {
        Intent starter = new Intent(context, WebViewActivity.class);
        starter.putExtra(EXTRA_URL, url);
        context.startActivity(starter);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // initView must run first, because setWebView uses mWebView and loads mUrl, both set
        // there.
        initView();
        setWebView();
    }

    private void initView() {
        btnWithdrawRecording = (Button) findViewById(R.id.btn_withdraw_recording);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebView = (MyWebView) findViewById(R.id.web_view);
        // The injected state view covers the page with a loading indicator until the first
        // resource loads, and its retry button reloads the current page.
        mStateView = StateView.inject(this, true);
        mStateView.showLoading();
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                mWebView.reload();
            }
        });
    }

    private void setWebView() {
        // The bridge object is built here, and its constructor subscribes to bind events only if
        // the user is logged in at this moment; a later login on this screen does not add those
        // subscriptions.
        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "androidjs");
        mWebChromeClient = new CustomChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String apkurl, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if (apkurl.endsWith(".apk")) {
                    url = apkurl;
                    updateTask();
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(apkurl);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Any load error swaps in the retry view, whose button calls reload.
                mStateView.showRetry();
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
                // This fires for each subresource, so the content view appears as soon as anything
                // loads, and the title is re-read each time, which is how the withdrawal-record
                // button appears once the page title matches the fixed withdrawal title.
                mStateView.showContent();
                mTitle = webView.getTitle();
                if ("微信提现".equals(webView.getTitle())) {
                    btnWithdrawRecording.setVisibility(View.VISIBLE);
                    btnWithdrawRecording.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WithdrawRecordingActivity.start(WebViewActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
                boolean result = false;
                // Returning false lets the web view load the page itself; "https" links also start
                // with "http", so both cases pass here, and every other scheme is handled natively
                // below.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return result;
                }
                // Non-web schemes are handed to an installed app after confirmation
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When no installed app resolves the link, no dialog is shown, yet true is still
                // returned, so the web view does not try to load it either.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    String name = "";
                    // The checks run in order, so a link holding more than one marker gets the
                    // last matching name, and a link with none shows an empty name in the dialog
                    // title.
                    if (url.contains("taobao.com")) {
                        name = "手机淘宝";
                    }
                    if (url.contains("jd.com")) {
                        name = "手机京东";
                    }
                    if (url.contains("tmall.com")) {
                        name = "手机天猫";
                    }
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(WebViewActivity.this);
                    builder.setTitle("即将打开”" + name + "“应用，立即打开?");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // The toast is posted to the web view's message queue so it runs on
                            // the UI thread after the dialog closes.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show("正在打开APP....");
                                }
                            });
                            // NEW_TASK with RESET_TASK_IF_NEEDED opens the target app in its own
                            // task rather than on top of this screen's stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(intent);
                        }
                    });
                    builder.show();
                }
                result = true;
                return result;
            }

            @Override
            public void onScaleChanged(WebView webView, float oldScale, float newScale) {
                super.onScaleChanged(webView, oldScale, newScale);
                // Only a jump of more than 7 in a single change is corrected: going from 1.0 to
                // 9.0 gives a difference of 8, so the initial scale becomes (int)(1.0 / 9.0 * 100)
                // = 11 percent.
                if (newScale - oldScale > 7) {
                    webView.setInitialScale((int) (oldScale / newScale * 100));
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        });
        mWebView.loadUrl(mUrl);
    }

    /**
     * Opens a fixed article, post id 293642, in WebViewCommentActivity with the given guide step;
     * the bridge passes 0, 1 or 2 from its three novice methods.
     */
    private void guide(int guide) {
        WebViewCommentActivity.start(this, "http://post.site-two.example//p/index.html?pid=293642",
                "http://img.site-three.example/tomato/image/2018-03-14/65c4001238b1a6fd5bf0",
                "在我们的身边有很多的五谷杂粮，也会给我们的身体带来一些其他方面来帮助的，给对于我们的身体健康来说，也是一个非常好的营养啊", 293642,
                true, guide);
    }

    /**
     * Posts ShareGuideEvent(0) and then unwinds the stack to MainActivity; the four reward methods
     * of the bridge all route here.
     */
    private void red() {
        RxBus.post(new ShareGuideEvent(0));
        ActivityManager.getInstance().backTo(MainActivity.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history; with none left the page is blanked and the activity
        // finishes, and the key still goes to super so its result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                mWebView.loadUrl("about:blank");
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after any activity result: it warns when write storage permission is still missing,
        // then forwards the result to the Tencent SDK with a QQShareListener so share callbacks
        // are delivered.
        boolean hasPermission = EasyPermissions.hasPermissions(WebViewActivity.this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            String permissionDeniedText = "获取存储权限失败，无法下载更新包，请允许存储权限";
            ToastUtils.show(permissionDeniedText, Toast.LENGTH_LONG);
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
    }

    /**
     * EasyPermissions calls this method again once every permission requested with code 123 is
     * granted, so the request code below must stay equal to this one.
     */
    @AfterPermissionGranted(123)
    public void updateTask() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                .READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(WebViewActivity.this, perms)) {
            Intent updateIntent = new Intent(this, UpdateIntentService.class);
            updateIntent.setAction("com.misaren.tomatoaspect.action.UPDATE");
            // The service receives the apk file name under "appName" and the download URL from the
            // url field under "downUrl".
            updateIntent.putExtra("appName", "tomato_-" + mTitle + ".apk");
            updateIntent.putExtra("downUrl", url);
            startService(updateIntent);
        } else {
            try {
                EasyPermissions.requestPermissions(this, "下载更新包需要存储权限", 123, perms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers here is matched by resumeTimers in onResume, so both calls must change
        // together.
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        mWebView.resumeTimers();
        // Runs on every resume, including the first one right after onCreate has started loading
        // mUrl.
        WebConfig.setCookie(this, mUrl);
    }

    @Override
    protected void onDestroy() {
        // The null check lets this run even if the web view is already gone; the view is detached
        // from its parent, cleared, blanked, stopped, has its clients removed and is only then
        // destroyed and dropped.
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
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
        super.onDestroy();
    }

    @SuppressWarnings("JavaDoc")
    public class JavaScriptInterface {

        private Context context;

        /**
         * Set by withdraw and read by cash, which may run later from a bind event; until withdraw
         * is called they hold 0 and null.
         */
        private int money;
        private String name;


        JavaScriptInterface(Context context) {
            this.context = context;
            if (Utils.isLogin()) {
                onWXLoginEvent();
                onUpdateBindEvent();
            }
        }

        private void onWXLoginEvent() {
            // After withdraw sends a WeChat auth request, the returned code arrives here as a
            // WXLoginEvent; it is bound to the account through wxBind and, on success, cash runs
            // with the stored money and name. Both the outer and the nested subscriptions are kept
            // with addDisposable.
            Disposable disposable=RxBus.register(WXLoginEvent.class).subscribe(new Consumer<WXLoginEvent>() {
                @Override
                public void accept(WXLoginEvent wxLoginEvent) throws Exception {
                    LogHelper.i("getCode", "WebViewActivity");
                    Disposable disposable=PostsRepository.wxBind(wxLoginEvent.getCode()).subscribe(new Consumer<ResponseWrapper>() {
                        @Override
                        public void accept(ResponseWrapper responseWrapper) throws Exception {
                            ToastUtils.show("已绑定");
                            cash();
                        }
                    },new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(throwable.getMessage());
                            LogHelper.e("error", throwable);
                        }
                    });
                    addDisposable(disposable);
                }
            });
            addDisposable(disposable);
        }

        private void onUpdateBindEvent() {
            // An UpdateBindEvent goes straight to cash with the stored money and name; errors are
            // only logged.
            Disposable disposable=RxBus.register(UpdateBindEvent.class).subscribe(new Consumer<UpdateBindEvent>() {
                @Override
                public void accept(UpdateBindEvent updateBindEvent) throws Exception {
                    cash();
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
         * Shows a loading dialog and sends money as a decimal string, so 50 becomes "50". Both
         * outcomes dismiss the dialog, toast a message and reload the page; only success clears
         * the stored first-withdraw flag.
         */
        private void cash() {
            final LoadingDialog dialog = new LoadingDialog(WebViewActivity.this);
            dialog.show();
            Disposable disposable=PostsRepository.withdraw(String.valueOf(money), name).subscribe(new Consumer<ResponseWrapper>() {
                @Override
                public void accept(ResponseWrapper responseWrapper) throws Exception {
                    dialog.dismiss();
                    ToastUtils.show(responseWrapper.getMsg());
                    UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                    userInfoDetail.setFirst_withdraw(false);
                    StorageHelper.saveUserMsg(userInfoDetail);
                    mWebView.reload();
                }
            },new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    dialog.dismiss();
                    ToastUtils.show(throwable.getMessage());
                    LogHelper.e("error", throwable);
                    mWebView.reload();
                }
            });
            addDisposable(disposable);
        }

        /**
         * 调整webView的高度，webView的高度 = contentHeight * density
         * 这样就不会出现上下滑动的情况了
         */
        @JavascriptInterface
        public void resize(final float mHeight) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example a content height of 600 on a screen with density 3.0 gives a
                    // layout height of 1800 pixels.
                    int newHeight = (int) (mHeight * getResources().getDisplayMetrics().density);
                    ViewGroup.LayoutParams linearParams = mWebView.getLayoutParams();
                    linearParams.height = newHeight;
                    mWebView.setLayoutParams(linearParams);
                }
            });
        }

        /**
         * 跳转登陆
         */
        @JavascriptInterface
        public void login() {
            // Uses the context given at construction, which is this activity.
            LoginActivity.start(context);
        }

        /**
         * 文章是否关注
         */
        @JavascriptInterface
        public void addFollowOclick(boolean isFollow) {
            // When Utils.loginIfNeed returns true the call stops. The first event argument is true
            // here and false in addCollection, and the second carries the new state from the page.
            if (Utils.loginIfNeed(WebViewActivity.this)) {
                return;
            }
            if (isFollow) {
                RxBus.post(new UpdateCollectionEvent(true, true));
            } else {
                RxBus.post(new UpdateCollectionEvent(true, false));
            }
        }

        /**
         * 复制功能
         */
        @JavascriptInterface
        public void copy(String content) {
            StringUtils.copyText(WebViewActivity.this, content);
        }

        /**
         * 文章是否收藏
         */
        @JavascriptInterface
        public void addCollection(boolean isCollection) {
            if (Utils.loginIfNeed(WebViewActivity.this)) {
                return;
            }
            if (isCollection) {
                RxBus.post(new UpdateCollectionEvent(false, true));
            } else {
                RxBus.post(new UpdateCollectionEvent(false, false));
            }
        }

        @JavascriptInterface
        public void mediaDetails(int mediaId, String avatar, String userName) {
            if (Utils.loginIfNeed(WebViewActivity.this)) {
                return;
            }
            FollowUserActivity.start(WebViewActivity.this, mediaId, avatar, userName);
        }

        /**
         * The three novice methods open the same guide article with steps 0, 1 and 2.
         */
        @JavascriptInterface
        public void NoviceReadArticle() {
            guide(0);
        }

        @JavascriptInterface
        public void scrollChangedClick() {

        }

        @JavascriptInterface
        public void NoviceShareArticle() {
            guide(1);
        }

        @JavascriptInterface
        public void NoviceHighComments() {
            guide(2);
        }

        /**
         * readArticle, shareArticle, commentLike and highComments all lead to red, which returns
         * to MainActivity.
         */
        @JavascriptInterface
        public void readArticle() {
            red();
        }

        @JavascriptInterface
        public void shareArticle() {
            red();
        }

        @JavascriptInterface
        public void commentLike() {
            red();
        }

        @JavascriptInterface
        public void highComments() {
            red();
        }

        @JavascriptInterface
        public void signIn() {
            if (Utils.loginIfNeed(WebViewActivity.this)) {
                return;
            }
            // Opens the missions page in a new instance of this activity on top of the current
            // one.
            WebViewActivity.start(WebViewActivity.this, "https://site-three.example/p/#/missions");
        }

        @JavascriptInterface
        public void toWebViewActivity(String url) {
            WebViewActivity.start(WebViewActivity.this, url);
        }

        @JavascriptInterface
        public void toIncomeDetails() {
            // Both events are posted before unwinding to MainActivity, so subscribers receive them
            // during this call.
            RxBus.post(new ShareGuideEvent(3));
            RxBus.post(new ToIncomeDetailsEvent());
            ActivityManager.getInstance().backTo(MainActivity.class);
        }

        @JavascriptInterface
        public void toWxReflect() {
            if (Utils.loginIfNeed(WebViewActivity.this)) {
                return;
            }
            WebViewActivity.start(WebViewActivity.this, "https://post.site-one.example/p/withdraw/");
        }

        @JavascriptInterface
        public void sunIncome() {
            ShareUtils.sunIncome(WebViewActivity.this, getCompositeDisposable());
        }

        /**
         * The fields are stored before any check, so cash, whether run now or after a WeChat bind,
         * uses these values. An empty name stops with a toast; an unbound phone shows the
         * bind-phone dialog; an unbound WeChat account sends an auth request whose result returns
         * as a WXLoginEvent; with both bound, cash runs at once.
         */
        @JavascriptInterface
        public void withdraw(int money, final String name) {
            this.money = money;
            this.name = name;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show("请输入真实姓名");
                        return;
                    }
                    UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                    if (!userInfoDetail.isPhone_is_bind()) {
                        DialogUtils.showBindPhoneDialog(WebViewActivity.this,getCompositeDisposable());
                    } else {
                        if (!userInfoDetail.isWx_is_bind()) {
                            IWXAPI wxapi = MainApp.getWxapi();
                            if (!wxapi.isWXAppInstalled()) {
                                ToastUtils.show("您还未安装微信客户端");
                                return;
                            }
                            SendAuth.Req req = new SendAuth.Req();
                            // In WeChat's OAuth flow the snsapi_userinfo scope asks for the user's
                            // profile, and the state string is echoed back with the result.
                            req.scope = "snsapi_userinfo";
                            req.state = "tomato";
                            wxapi.sendReq(req);
                        }else{
                            cash();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void toExplorer(String url) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The BROWSABLE category limits the handlers to apps that accept links opened from a
            // browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }

        @JavascriptInterface
        public void inviteFriends() {
            // Logged-in users get the invite page in a new instance of this activity; others go to
            // login.
            if (Utils.isLogin()) {
                WebViewActivity.start(WebViewActivity.this, "https://site-three.example/p/tomatoInvite/");
            }else{
                LoginActivity.start(WebViewActivity.this);
            }
        }

        @JavascriptInterface
        public void highFeedback() {
            FeedbackActivity.start(WebViewActivity.this);
        }

        @JavascriptInterface
        public void InvitationDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The invite link carries the user's share id from MainApp.getUserInfo() and a
                    // fixed version_name value.
                    DialogUtils.shareUDialog(WebViewActivity.this, "邀请你一起来番茄看点边看边赚钱", "https://site-three.example/p/tomatoInvite/wx/?InvitationCode=" + MainApp.getUserInfo().getShare_id() + "&version_name=1.1.4", mImageUrl, "好友邀请您来领红包啦,番茄看点，边看边赚钱!", 0, true);
                }
            });
        }

        @JavascriptInterface
        public void showDialog(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same share dialog as InvitationDialog, but the link comes straight from the
                    // page.
                    DialogUtils.shareUDialog(WebViewActivity.this, "邀请你一起来番茄看点边看边赚钱", url, mImageUrl, "番茄看点，边看边赚钱", 0, true);
                }
            });
        }

        @JavascriptInterface
        public void openImage(String url) {
            ImagePreviewActivity.start(WebViewActivity.this, url);
        }

        @JavascriptInterface
        public void openWebUrl(String url) {
            WebViewActivity.start(WebViewActivity.this, url);
        }

        @JavascriptInterface
        public void toVideoBrowsing() {
            RxBus.post(new ShareGuideEvent(1));
        }

    }

    public class CustomChromeClient extends WebChromeClient {

        /**
         * Inflated on the first request in getVideoLoadingProgressView and reused after that.
         */
        private View mXProgressVideo;

        public CustomChromeClient() {

        }

        @Override
        public boolean onJsAlert(WebView webView, String url, final String message, final JsResult jsResult) {
            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定", null);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // Values below 100 move the bar; reaching 100 hides it.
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
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // The page title becomes the toolbar title through setToolbar as soon as the web view
            // reports it.
            setToolbar(title);
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (mXProgressVideo == null) {
                mXProgressVideo = LayoutInflater.from(WebViewActivity.this).inflate(
                        R.layout.video_loading_progress, null);

            }
            return mXProgressVideo;
        }


    }
}
