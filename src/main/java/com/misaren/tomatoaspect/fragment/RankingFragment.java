/*
 * Hosts a web page inside an embedded WebView and connects it to native screens. The first
 * lazyLoad shows a loading state, configures the WebView's clients and loads mUrL, then subscribes
 * to login and logout events so the page's cookies are reset or cleared and the page is reloaded.
 * Page script calls methods on an object exposed under the name "androidjs", which open native or
 * web activities, post RxBus events or return to MainActivity. The pause, resume, back and destroy
 * callbacks pass their lifecycle steps on to the WebView.
 */
package com.misaren.tomatoaspect.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.github.nukc.stateview.StateView;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.activity.account.LoginActivity;
import com.misaren.tomatoaspect.activity.general.WebConfig;
import com.misaren.tomatoaspect.activity.general.WebViewActivity;
import com.misaren.tomatoaspect.activity.general.WebViewCommentActivity;
import com.misaren.tomatoaspect.activity.mine.FeedbackActivity;
import com.misaren.tomatoaspect.activity.mine.FollowUserActivity;
import com.misaren.tomatoaspect.event.LoginEvent;
import com.misaren.tomatoaspect.event.LogoutEvent;
import com.misaren.tomatoaspect.event.ShareGuideEvent;
import com.misaren.tomatoaspect.event.ToIncomeDetailsEvent;
import com.misaren.tomatoaspect.event.UpdateCollectionEvent;
import com.misaren.tomatoaspect.fragment.base.BackHandledFragment;
import com.misaren.tomatoaspect.utils.ActivityManager;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.StringUtils;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.ShareUtils;
import com.misaren.tomatoaspect.view.app.MyWebView;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RankingFragment extends BackHandledFragment{
	private MyWebView mWebView;
	private ProgressBar mProgressBar;
	private StateView mStateView;
	/**
	 * Set once the view is inflated and cleared after the first load, so lazyLoad does its work
	 * only once for each created view.
	 */
	private boolean isPrepared;
	/**
	 * Page loaded on the first lazyLoad; its cookies are set again after login and on every pause
	 * and resume.
	 */
	private String mUrL="https://app.example/p/#/missions";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ranking, container, false);
		mWebView = (MyWebView) view.findViewById(R.id.web_view);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mStateView = StateView.inject(view);
		isPrepared = true;
		return view;
	}

	@Override
	protected void lazyLoad() {
		// Both the view and the inherited visibility flag must be set; clearing both afterwards
		// turns later calls into no-ops until onCreateView runs again.
		if (isPrepared && isVisible) {
			//当视图初始化并且可见的时候，我们就去加载数据
			mStateView.showLoading();
			getUrl();
			onLoginEvent();
			onLogoutEvent();
			LogHelper.i("cookie","lazyLoad执行了");
			isPrepared = false;
			isVisible = false;
		}
	}

	/**
	 * Disposables go to the base class's composite through addDisposable, so each subscription is
	 * tied to that container rather than held here.
	 */
	private void  onLoginEvent(){
		Disposable disposable = RxBus.register(LoginEvent.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<LoginEvent>() {
					@Override
					public void accept(LoginEvent loginEvent) throws Exception {
						// Cookies are written for mUrL before reloading so the reloaded page sees
						// the new login.
						WebConfig.setCookie(getActivity(), mUrL);
						mWebView.reload();
						LogHelper.i("cookie","onLoginEvent执行了");
					} }, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						LogHelper.e("",throwable);
						ToastUtils.show(throwable.getMessage());
					} });
		addDisposable(disposable);
	}

	private void  onLogoutEvent(){
		Disposable disposable = RxBus.register(LogoutEvent.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<LogoutEvent>() {
					@Override
					public void accept(LogoutEvent logoutEvent) throws Exception {
						// Passing null means no callback is notified when the cookies are removed;
						// the reload then shows the page without a session.
						WebConfig.removeAllCookies(null);
						mWebView.reload();
						LogHelper.i("cookie","onLogoutEvent执行了");
					} }, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						ToastUtils.show(throwable);
					} });
		addDisposable(disposable);
	}

	/**
	 * Must run before any reload, because it installs the retry listener, the script bridge and
	 * both clients, and only then starts loading mUrL.
	 */
	public void getUrl() {
		mStateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
			@Override
			public void onRetryClick() {
				mWebView.reload();
			}
		});
		// Page script reaches the JavaScriptInterface methods below through window.androidjs.
		mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "androidjs");

		/** 设置WebChromeClient子类，主要进行一些辅助性的操作 */
		WebChromeClient mWebChromeClient = new WebChromeClient() {
			//覆盖弹窗处理方法(该处只展示web中alert内容)
			@Override
			public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
				AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
				builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
				// Returning true consumes every key, back included, so together with
				// setCancelable(false) the dialog closes only through its button.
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
				// The alert is confirmed at once, so the page's script continues without waiting
				// for the user to close the dialog.
				jsResult.confirm();
				//为了显示web中的alert效果
				return true;
			}

			@Override
			public void onProgressChanged(WebView webView, int progress) {
				super.onProgressChanged(webView, progress);
				// The bar shows values below 100 and hides at 100; for example 40 makes it visible
				// at 40, and 100 hides it.
				if (progress < 100) {
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(progress);
				} else {
					mProgressBar.setVisibility(View.GONE);
				}
			}

			//处理web中的prompt消息
			@Override
			public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
				return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
			}

		};
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				super.onReceivedError(webView, errorCode, description, failingUrl);
				// Switches to the retry view, whose listener reloads the WebView.
				mStateView.showRetry();
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
				super.onPageStarted(webView, url, bitmap);
				mStateView.showLoading();
			}

			@Override
			public void onLoadResource(WebView webView, String url) {
				super.onLoadResource(webView, url);
				// Content is shown as soon as any resource loads, which can be before
				// onPageFinished.
				mStateView.showContent();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				return super.shouldOverrideUrlLoading(webView, url);
			}

			@Override
			public void onScaleChanged(WebView webView, float oldScale, float newScale) {
				super.onScaleChanged(webView, oldScale, newScale);

				// Example: oldScale 1.0 and newScale 9.0 differ by 8, so the initial scale becomes
				// (int)(1.0 / 9.0 * 100) = 11 percent.
				if (newScale - oldScale > 7) { // 缩放跳变大于7时，重设初始缩放比例
					webView.setInitialScale((int) (oldScale / newScale * 100));
				}
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				mStateView.showContent();
			}
		});
		mWebView.loadUrl(mUrL);
	}

	/**
	 * Opens a fixed article in the comment screen; the guide value 0, 1 or 2 comes from the
	 * Novice* bridge methods and is passed through unchanged.
	 */
	private void guide(int guide) {
		WebViewCommentActivity.start(getActivity(),"http://post.news.example//p/index.html?pid=293642",
				"http://img.app.example/tomato/image/2018-03-14/65c4001238b1a6fd5bf0",
				"在我们的身边有很多的五谷杂粮，也会给我们的身体带来一些其他方面来帮助的，给对于我们的身体健康来说，也是一个非常好的营养啊",
				293642,true,guide);
	}

	/**
	 * Posts ShareGuideEvent(0) and then returns to MainActivity, so any activities above it are
	 * left behind.
	 */
	private void red() {
		RxBus.post(new ShareGuideEvent(0));
		ActivityManager.getInstance().backTo(MainActivity.class);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cookies are written on both pause and resume, so the WebView keeps the app's current
		// session across lifecycle changes.
		WebConfig.setCookie(getActivity(), mUrL);
		mWebView.onPause();
		mWebView.pauseTimers();
		LogHelper.i("RankingFragment", "onPause执行了");
	}

	@Override
	public void onResume() {
		super.onResume();
		WebConfig.setCookie(getActivity(), mUrL);
		mWebView.onResume();
		mWebView.resumeTimers();
	}

	/**
	 * Returns true only when the WebView had history to go back to; false leaves the back press to
	 * the host.
	 */
	@Override
	public boolean onBackPressed() {
		/** 如果WebView可返回，就返回上层页面*/
		boolean mCanGoBack = mWebView.canGoBack();
		if (mCanGoBack){
			mWebView.goBack();
		}
		return mCanGoBack;
	}

	@Override
	public void onDestroy() {
		// The WebView is released before super.onDestroy runs.
		removeWebView();
		super.onDestroy();
	}

	/**
	 * Detaches the WebView from its parent, blanks and stops it, removes both clients, destroys it
	 * and clears the field. Because the field is then null, a second call returns at once.
	 */
	private void removeWebView() {
		if (mWebView == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) mWebView.getParent();
		if (null != parent) {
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

	/**
	 * Inner class, so its methods can call the fragment's getActivity, startActivity and helpers
	 * directly.
	 */
	public class JavaScriptInterface {
		private Context context;

		JavaScriptInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void login() {
			LoginActivity.start(context);
		}


		/**
		 * 图文 读完引导
		 */
		@JavascriptInterface
		public void NoviceReadArticle() {
			guide(0);
		}

		/**
		 * 图文 分享完引导
		 */
		@JavascriptInterface
		public void NoviceShareArticle() {
			guide(1);
		}

		/**
		 * 图文 高赞评论完引导
		 */
		@JavascriptInterface
		public void NoviceHighComments() {
			guide(2);
		}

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
		public void toWebViewActivity(String url) {
			WebViewActivity.start(getActivity(),url);
		}

		// 邀请好友
		@JavascriptInterface
		public void inviteFriends() {
			// Not logged in sends the user to the login screen instead of the invite page.
			if (Utils.isLogin()) {
				WebViewActivity.start(getActivity(),"https://app.example/p/tomatoInvite/");
			} else {
				LoginActivity.start(getActivity());
			}
		}

		@JavascriptInterface
		public void openWebUrl(String url) {
			WebViewActivity.start(getActivity(),url);
		}

		@JavascriptInterface
		public void signIn() {
			// The missions page opens only when loginIfNeed returns false.
			if (!Utils.loginIfNeed(getActivity())) {
				WebViewActivity.start(getActivity(),"https://app.example/p/#/missions");
			}
		}

		@JavascriptInterface
		public void toIncomeDetails(){
			// Posts the guide event with value 3 before the income-details event, then returns to
			// MainActivity.
			RxBus.post(new ShareGuideEvent(3));
			RxBus.post(new ToIncomeDetailsEvent());
			ActivityManager.getInstance().backTo(MainActivity.class);
		}

		// 跳转 提现中心
		@JavascriptInterface
		public void toWxReflect() {
			if (!Utils.loginIfNeed(getActivity())) {
				WebViewActivity.start(getActivity(),"https://post.wallet.example/p/withdraw/");
			}
		}

		// 跳转到意见反馈
		@JavascriptInterface
		public void highFeedback() {
			FeedbackActivity.start(getActivity());
		}

		@JavascriptInterface
		public void sunIncome() {
			ShareUtils.sunIncome(getActivity(),getCompositeDisposable());
		}

		@JavascriptInterface
		public void copy(String content) {
			StringUtils.copyText(getActivity(),content);
		}

		@JavascriptInterface
		public void addCollection(boolean isCollection) {
			// When loginIfNeed returns false, the posted event's second argument equals
			// isCollection; the first argument is always false.
			if (!Utils.loginIfNeed(getActivity())) {
				if (isCollection) {
					RxBus.post(new UpdateCollectionEvent(false, true));
				} else {
					RxBus.post(new UpdateCollectionEvent(false, false));
				}
			}
		}

		@JavascriptInterface
		public void mediaDetails(int mediaId, String avatar, String userName) {
			if (!Utils.loginIfNeed(getActivity())) {
				FollowUserActivity.start(getActivity(),mediaId,avatar,userName);
			}
		}

		@JavascriptInterface
		public void toExplorer(String url){
			// A browsable ACTION_VIEW intent asks the system to open the URL in an external app,
			// not in this WebView.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void toVideoBrowsing(){
			// Only posts the event; this fragment does not navigate anywhere.
			RxBus.post(new ShareGuideEvent(1));
		}
	}
}
