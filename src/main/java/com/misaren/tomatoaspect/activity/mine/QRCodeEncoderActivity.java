/*
 * Builds a share poster: a QR code pointing at the signed-in user's income page, drawn over a
 * background bitmap with the user's circular avatar, nickname and income amount, and shown in
 * imageView. On create, Glide fetches the avatar and its callback builds the poster with QREncode;
 * if the avatar load fails, that callback runs again with the bundled default avatar. Tapping the
 * image repeats the same build, encodes the poster to PNG bytes, reloads them through Glide at a
 * fixed override size, and posts the result to the WeChat timeline through MainApp's IWXAPI. Both
 * paths read the user from MainApp.getUserInfo() and only show a toast when Utils.isLogin() is
 * false.
 */
package com.misaren.tomatoaspect.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.client.result.ParsedResultType;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.view.LoadingDialog;
import com.misaren.tomatoaspect.view.encode.QREncode;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class QRCodeEncoderActivity extends BaseActivity {



    /**
     * Starts without a login check; onCreate and the click handler each check Utils.isLogin
     * themselves.
     */
    public static void start(Context context) {

        Intent intent = new Intent(context,QRCodeEncoderActivity.class);
        context.startActivity(intent);
    }

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_encoder);
        imageView = findViewById(R.id.imageView);
        // Every user field read below comes from MainApp.getUserInfo(), so this branch runs only
        // with a session.
        if(Utils.isLogin()){
            Bitmap qrBg = BitmapFactory.decodeResource(getResources(),R.mipmap.blow_bg_night);
            // Tomato points are divided by 1000 for the displayed amount. With the "0.###"
            // pattern, 1234 points format as 1.234, 1500 as 1.5 and 2000 as 2.
            Double number = (double) (MainApp.getUserInfo().getTomato() / 1000f);
            DecimalFormat nf= new DecimalFormat("0.###");
            // The dialog stays up until the avatar callback, or its failure fallback, dismisses
            // it.
            LoadingDialog loadingDialog = new LoadingDialog(QRCodeEncoderActivity.this);
            loadingDialog.show();
            // The avatar is fetched as a 50×50 circle crop with memory and disk caching off, so
            // each poster build loads it again rather than reusing a cached copy.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_def_user)
                    .error(R.drawable.ic_def_user)
                    .override(50,50)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .circleCrop();
            LogHelper.i("image",MainApp.getUserInfo().getAvatar());
            Glide.with(this)
                    .asBitmap()
                    .load(MainApp.getUserInfo().getAvatar())
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            loadingDialog.dismiss();
                            // The QR payload is a URI carrying the user id and share id. It is
                            // encoded at size 480 with zero margin over qrBg, with the avatar
                            // passed to setIocn and the formatted amount and nickname as text.
                            Bitmap bitmap = new QREncode.Builder(QRCodeEncoderActivity.this)
                                    .setColors(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK)
                                    .setQrBackground(qrBg)
                                    .setMargin(0)
                                    .setParsedResultType(ParsedResultType.URI)
                                    .setContents("http://share.example/task/qrcode/showing_income?uid=" + MainApp.getUserInfo().getId() + "&sid=" + MainApp.getUserInfo().getShare_id()).setSize(480)
                                    .setMoney(nf.format(number)+"元")
                                    .setName(MainApp.getUserInfo().getNickname() + "的收益")
                                    .setIocn(resource)
                                    .build().encodeAsBitmap();
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Without the avatar the poster carries the default one.
                            onResourceReady(BitmapFactory.decodeResource(getResources(), R.drawable.ic_def_user), null);
                        }
                    });
        }else{
            // Without a session no poster is built, but the click listener below is still
            // attached.
            ToastUtils.show("请先登录");
        }


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created before the login check but shown only in the logged-in
                // branch; the share callback dismisses it once the rescaled bitmap arrives.
                LoadingDialog loadingDialog = new LoadingDialog(QRCodeEncoderActivity.this);
                if(Utils.isLogin()){
                    Bitmap qrBg = BitmapFactory.decodeResource(getResources(),R.mipmap.blow_bg_night);
                    Double number = (double) (MainApp.getUserInfo().getTomato() / 1000f);
                    DecimalFormat nf= new DecimalFormat("0.###");
                    loadingDialog.show();
                    // Same avatar request as in onCreate, but without the 50×50 override.
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.ic_def_user)
                            .error(R.drawable.ic_def_user)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .circleCrop();
                    LogHelper.i("image",MainApp.getUserInfo().getAvatar());
                    Glide.with(QRCodeEncoderActivity.this)
                            .asBitmap()
                            .load(MainApp.getUserInfo().getAvatar())
                            .apply(options)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // The poster is rebuilt from MainApp.getUserInfo() at tap
                                    // time, shown, and then used as the source of the shared
                                    // image.
                                    Bitmap bitmap = new QREncode.Builder(QRCodeEncoderActivity.this)
                                            .setColors(Color.BLACK,Color.BLACK,Color.BLACK,Color.BLACK)
                                            .setQrBackground(qrBg)
                                            .setMargin(0)
                                            .setParsedResultType(ParsedResultType.URI)
                                            .setContents("http://share.example/task/qrcode/showing_income?uid=" + MainApp.getUserInfo().getId() + "&sid=" + MainApp.getUserInfo().getShare_id()).setSize(480)
                                            .setMoney(nf.format(number)+"元")
                                            .setName(MainApp.getUserInfo().getNickname() + "的收益")
                                            .setIocn(resource)
                                            .build().encodeAsBitmap();
                                    imageView.setImageBitmap(bitmap);
                                    RequestOptions options = new RequestOptions()
                                            .skipMemoryCache(true)
                                            .override(900,1800)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                                    // The poster is encoded to lossless PNG, where the quality
                                    // argument of 100 has no effect, so Glide can decode it again
                                    // with the 900×1800 override below.
                                    ByteArrayOutputStream baos=new  ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    byte [] bytes=baos.toByteArray();
                                    Glide.with(QRCodeEncoderActivity.this)
                                            .asBitmap()
                                            .load(bytes)
                                            .apply(options)
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                    loadingDialog.dismiss();
                                                    // When WeChat is not installed, only a toast is
                                                    // shown. Otherwise the bitmap is wrapped in a
                                                    // WXImageObject and sent to the timeline scene.
                                                    IWXAPI wxapi = MainApp.getWxapi();
                                                    if (!wxapi.isWXAppInstalled()) {
                                                        ToastUtils.show("您还未安装微信客户端");
                                                    } else {
                                                        WXImageObject wxImageObject = new WXImageObject(resource);
                                                        WXMediaMessage mediaMessage = new WXMediaMessage();
                                                        mediaMessage.mediaObject = wxImageObject;
                                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                        // The transaction id is "img" plus the current
                                                        // milliseconds, so taps made at different
                                                        // milliseconds send distinct ids.
                                                        req.transaction = "img"+System.currentTimeMillis();
                                                        req.message = mediaMessage;
                                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                                        wxapi.sendReq(req);
                                                    }
                                                }
                                            });
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // A failed avatar load falls back to the default avatar, so
                                    // the poster is still built and shared.
                                    onResourceReady(BitmapFactory.decodeResource(getResources(), R.drawable.ic_def_user), null);
                                }
                            });
                }else{
                    ToastUtils.show("请先登录");
                }

            }
        });


    }
}
