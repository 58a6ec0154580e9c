/*
 * Shares links to WeChat, QQ and QZone, and shares the user's tomato income. The WeChat path loads
 * a thumbnail off the main thread before it sends. QQ and QZone build a Bundle and hand it to one
 * lazily created Tencent instance, and QQShareListener reports the result. sunIncome fetches the
 * income first and then opens the share dialog with an invite link.
 */
package com.misaren.tomatoaspect.utils.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.TomatoAll;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 分享工具：微信好友/朋友圈、QQ、QQ空间
 */
public class ShareUtils {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Width and height in pixels requested from Glide for the WeChat thumbnail.
     */
    private static final int THUMB_SIZE = 100;
    /**
     * Created on the first QQ or QZone share and reused for all later ones.
     */
    private static Tencent mTencent;

    /**
     * @param scene 0 微信好友，1 朋友圈（SendMessageToWX.Req.WXSceneSession / WXSceneTimeline）
     */
    @SuppressLint("CheckResult")
    public static void shareToWeichat(final Activity activity, final int scene, final String title, final String imageUrl, final String description, final String url) {
        final IWXAPI wxapi = MainApp.getWxapi();
        // Without the WeChat client nothing is sent, and the user only sees a toast.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.show("您还未安装微信客户端");
            return;
        }
        // The thumbnail is the post's image; when it can't be loaded the app icon is used.
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // submit().get() blocks until the image is loaded, which is why the chain
                // subscribes on the io scheduler.
                return Glide.with(activity.getApplicationContext()).asBitmap().load(imageUrl).submit(THUMB_SIZE, THUMB_SIZE).get();
            }
        }).onErrorReturn(new Function<Throwable, Bitmap>() {
            @Override
            public Bitmap apply(Throwable throwable) {
                LogHelper.e("shareToWeichat", throwable);
                // Any load failure falls back to the launcher icon, so the share still goes out
                // and the subscriber below needs no error handler.
                return BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;
                        msg.description = description;
                        msg.setThumbImage(bitmap);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // A time-based transaction string lets a response be matched to this
                        // request.
                        req.transaction = "webpage" + System.currentTimeMillis();
                        req.message = msg;
                        // scene chooses friend chat or timeline, as the caller passes it.
                        req.scene = scene;
                        wxapi.sendReq(req);
                    }
                });
    }

    public static void shareToQQ(Activity activity, String title, String url, String imageUrl, String summary) {
        Bundle params = new Bundle();
        // The default type shares a link with a title, summary and image.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
        getTencent(activity).shareToQQ(activity, params, new QQShareListener());
    }

    public static void shareToQZone(Activity activity, String title, String url, String imageUrl, String summary) {
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
        // QZone takes its image as a list of urls rather than a single string.
        ArrayList<String> images = new ArrayList<>();
        images.add(imageUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        getTencent(activity).shareToQzone(activity, params, new QQShareListener());
    }

    /**
     * 晒收入：把自己的番茄收入连同邀请链接分享出去
     */
    public static void sunIncome(final Activity activity, CompositeDisposable compositeDisposable) {
        // The subscription goes into the caller's CompositeDisposable, so clearing it there
        // cancels a pending fetch and the dialog it would open.
        Disposable disposable = PostsRepository.getTomato().subscribe(new Consumer<TomatoAll>() {
            @Override
            public void accept(TomatoAll tomatoAll) {
                // MainApp.getUserInfo must be non-null here, so this works only for a logged-in
                // user; the link carries the user's share id as the invitation code.
                DialogUtils.shareUDialog(activity, "我在番茄看点已经赚了" + tomatoAll.getTomato() + "个番茄",
                        "https://site-three.example/p/tomatoInvite/wx/?InvitationCode=" + MainApp.getUserInfo().getShare_id() + "&version_name=1.1.4",
                        "http://download.app.example/img/tomato.png", "番茄看点，边看边赚钱", 0, true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogHelper.e("error", throwable);
                // Failures are logged, and their message is shown to the user as a toast.
                ToastUtils.show(throwable.getMessage());
            }
        });
        compositeDisposable.add(disposable);
    }

    private static Tencent getTencent(Activity activity) {
        if (mTencent == null) {
            // The application context keeps the shared instance from holding on to the first
            // Activity.
            mTencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        }
        return mTencent;
    }
}
