/*
 * Builds and shows the app's dialogs as static helpers: a loading dialog returned to the caller,
 * an update prompt whose buttons depend on whether market entries were passed in, a bottom-sheet
 * grid of share targets, and a phone-binding form. No state is kept between calls. Each helper
 * inflates its views, wires click, key or focus listeners that close over its arguments, and shows
 * the dialog, except the loading helper. Network calls go through PostsRepository. The binding
 * form puts its subscriptions into the caller's CompositeDisposable, and on success it updates the
 * stored user record and posts an UpdateBindEvent on RxBus.
 */
package com.misaren.tomatoaspect.utils.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.mine.SettingActivity;
import com.misaren.tomatoaspect.data.app.AppMarket;
import com.misaren.tomatoaspect.data.app.AppUpdate;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.databinding.BottomDialogShareBinding;
import com.misaren.tomatoaspect.event.UpdateBindEvent;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.AppUpdateUtils;
import com.misaren.tomatoaspect.utils.CountDownTimerUtil;
import com.misaren.tomatoaspect.utils.DrawableUtils;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.StringUtils;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.view.CustomDialog;
import com.misaren.tomatoaspect.view.app.AppMarketsDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对话框工具
 */

public class DialogUtils {
    /**
     * Builds a dialog from dialog_loading with the LoginProgressDialog style, and touches outside
     * it do not cancel it. This method makes no show() call; it only returns the built
     * CustomDialog.
     */
    public static CustomDialog showLoadingDialog(Context context) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.style(R.style.LoginProgressDialog)
                .view(R.layout.dialog_loading);
        builder.cancelTouchout(false);
        return builder.build();
    }

    /**
     * appUpdate must be non-null, since its description is read first. With no description, the
     * version line becomes the message; otherwise it is the title and the description is the body.
     * If appMarkets has at least one entry, the dialog offers a market update and a local update.
     * With a null or empty list it offers a direct download and cancel instead. Every
     * non-mandatory choice stores the version name through StorageHelper.saveShowUpdateDialog.
     */
    public static void showUpdateDialog(Context context, List<AppMarket> appMarkets, final AppUpdate appUpdate, final AppUpdateUtils.OnSelectUpdateListener listener) {
        AlertDialog.Builder builder;
        boolean hasAppMarket = appMarkets != null && appMarkets.size() > 0;
        if (TextUtils.isEmpty(appUpdate.getDescription())) {
            builder = new AlertDialog.Builder(context)
                    .setMessage("发现新版本！ V1.1.4 -> V " + appUpdate.getVersion_name());
        } else {
            builder = new AlertDialog.Builder(context)
                    .setTitle("发现新版本！ V1.1.4 -> V " + appUpdate.getVersion_name())
                    .setMessage("新版更新内容：\n" + appUpdate.getDescription());
        }
        if (hasAppMarket) {
            // Mandatory updates get no skip button, so only the update routes and the Back key
            // remain.
            if (!appUpdate.getMust_update()) {
                builder.setPositiveButton("  暂不更新  ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StorageHelper.saveShowUpdateDialog(appUpdate.getVersion_name());
                    }
                });
            }
            builder.setNegativeButton("    市场更新    ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens AppMarketsDialog with the same market list and version name.
                    new AppMarketsDialog(context, appMarkets, appUpdate.getVersion_name()).show();
                    if (!appUpdate.getMust_update()) {
                        StorageHelper.saveShowUpdateDialog(appUpdate.getVersion_name());
                    }
                }
            })
                    .setNeutralButton("本地更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With a null listener this button does nothing, and the version name
                            // is not saved either.
                            if (listener != null) {
                                listener.onDownloadManager(appUpdate);
                                if (!appUpdate.getMust_update()) {
                                    StorageHelper.saveShowUpdateDialog(appUpdate.getVersion_name());
                                }
                            }
                        }
                    });
        } else {
            builder.setPositiveButton("  本地更新  ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without markets, the download goes straight through AppUpdateUtils rather
                    // than the listener, so listener is not used on this path.
                    AppUpdateUtils.downloadApk(context, appUpdate);
                    if (!appUpdate.getMust_update()) {
                        StorageHelper.saveShowUpdateDialog(appUpdate.getVersion_name());
                    }
                }
            })
                    .setNegativeButton(android.R.string.cancel, null);
        }
        final AlertDialog dialog = builder.create();
        // Outside touches do not close the dialog, so apart from the buttons, only the Back key
        // handled below acts on it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only the first Back event is handled, with a repeat count of 0. From
                // SettingActivity it just dismisses the dialog; from any other context it ends the
                // process with System.exit(0). Returning false leaves the default key handling in
                // place.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (context instanceof SettingActivity) {
                        dialog.dismiss();
                    } else {
                        System.exit(0);
                    }
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows a bottom-sheet share grid. For a logged-in user with isShare false, uid and sid
     * parameters are appended to url, joined with & if url already contains ? and with ?
     * otherwise. For example, with id 5 and share id 9, "a/p?x=1" becomes "a/p?x=1&uid=5&sid=9".
     * In every other case url is shared unchanged. A pid of 0 skips the server share report.
     */
    public static void shareUDialog(final Activity activity, final String title, String url, final String imageUrl, final String description, final int pid, boolean isShare) {
        String shareUrl;
        if (Utils.isLogin() && !isShare)
            shareUrl = url + (url.contains("?") ? "&" : "?") + "uid=" + MainApp.getUserInfo().getId() + "&sid=" + MainApp.getUserInfo().getShare_id();
        else shareUrl = url;
        List<Map<String, Object>> data_list = new ArrayList<>();
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        final BottomDialogShareBinding bindView = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.bottom_dialog_share, null, false);
        // icon is indexed in step with the share_array resource, so that array may hold at most
        // these five entries, or the loop throws ArrayIndexOutOfBoundsException. Grid positions 0
        // to 4 in the click handler follow this same order.
        int[] icon = {
                R.drawable.ic_weichat_friend,
                R.drawable.ic_weichat,
                R.drawable.ic_qq,
                R.drawable.ic_qqzone,
                R.drawable.ic_copy};
        @SuppressLint("ResourceType")
        String[] iconName = activity.getResources().getStringArray(R.array.share_array);
        for (int i = 0; i < iconName.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            data_list.add(map);
        }
        // Each map's "image" value is bound to R.id.image and its "text" value to R.id.text in
        // item_gridview_share.
        String[] from = {"image", "text"};
        SimpleAdapter sim_adapter = new SimpleAdapter(activity, data_list, R.layout.item_gridview_share,
                from, new int[]{R.id.image, R.id.text});
        bindView.gvShare.setAdapter(sim_adapter);
        bindView.btnDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bindView.gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Positions 0 and 1 call shareToWeichat with the timeline and session scenes.
                // Positions 2 and 3 call shareToQQ and shareToQZone. Position 4 only passes
                // shareUrl to StringUtils.copyText and sends no share report.
                switch (position) {
                    case 0:
                        ShareUtils.shareToWeichat(activity, SendMessageToWX.Req.WXSceneTimeline, title, imageUrl, description, shareUrl);
                        addShare();
                        dialog.dismiss();
                        break;
                    case 1:
                        ShareUtils.shareToWeichat(activity, SendMessageToWX.Req.WXSceneSession, title, imageUrl, description, shareUrl);
                        addShare();
                        dialog.dismiss();
                        break;
                    case 2:
                        ShareUtils.shareToQQ(activity, title, shareUrl, imageUrl, description);
                        addShare();
                        dialog.dismiss();
                        break;
                    case 3:
                        ShareUtils.shareToQZone(activity, title, shareUrl, imageUrl, description);
                        addShare();
                        dialog.dismiss();
                        break;
                    case 4:
                        StringUtils.copyText(activity, shareUrl);
                        break;
                }
            }

            // Reports the share for pid only when a user is logged in and pid is non-zero. A
            // success only logs the server message, and a failure is logged without any message
            // shown to the user.
            private void addShare() {
                if (Utils.isLogin() && pid != 0) {
                    PostsRepository.addShare(pid).subscribe(new Consumer<ResponseWrapper>() {
                        @Override
                        public void accept(ResponseWrapper responseWrapper) {
                            LogHelper.e("msg", responseWrapper.getMsg());
                            dialog.dismiss();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogHelper.e("error", throwable);
                        }
                    });
                }
            }
        });
        dialog.setContentView(bindView.getRoot());
        dialog.show();
    }

    /**
     * Shows a phone-binding form built from phone_layout, with its login button relabelled as the
     * bind button. The dialog is shown before the listeners are attached. Each request's
     * Disposable goes into compositeDisposable, so clearing that container drops any pending
     * callbacks.
     */
    public static void showBindPhoneDialog(final Context context, final CompositeDisposable compositeDisposable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(context).inflate(R.layout.phone_layout, null);
        final TextInputEditText etPhone = inflate.findViewById(R.id.et_phone);
        final TextInputEditText etCode = inflate.findViewById(R.id.et_code);
        final Button btnSendCode = inflate.findViewById(R.id.btn_send_code);
        final Button btnLogin = inflate.findViewById(R.id.btn_login);
        btnLogin.setText("绑定");
        alertDialog.setTitle("绑定手机号码");
        alertDialog.setView(inflate);
        final AlertDialog dialog = alertDialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Tints the phone icon with colorAccent while the field has focus, and sets the untinted
        // icon when focus leaves. The relative compound-drawable setter needs API 17, hence the
        // annotation.
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Drawable drawable = ContextCompat.getDrawable(v.getContext(), R.drawable.ic_phone);
                if (drawable != null && hasFocus) {
                    drawable = DrawableUtils.setTint(drawable, ContextCompat.getColor(context, R.color.colorAccent));
                }
                ((EditText) v).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            }
        });
        // Same focus tinting as the phone field, but with the code icon.
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Drawable drawable = ContextCompat.getDrawable(v.getContext(), R.drawable.ic_code);
                if (drawable != null && hasFocus) {
                    drawable = DrawableUtils.setTint(drawable, ContextCompat.getColor(context, R.color.colorAccent));
                }
                ((EditText) v).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            }
        });
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked, so any 11-character input passes. A 10-digit entry
                // shows the field error and sends nothing.
                if (etPhone.getText().length() != 11) {
                    etPhone.setError("请输入正确手机号码");
                } else {
                    //发送验证码
                    btnSendCode.setText("发送中...");
                    // The timer is created first but started only when the code request succeeds.
                    // It runs 60000 ms in 1000 ms steps, which is 60 ticks on btnSendCode. On
                    // failure its onFinish() is called directly instead, and the throwable's
                    // message is shown as a toast.
                    final CountDownTimerUtil mTimeButton = new CountDownTimerUtil(btnSendCode, 60000, 1000);
                    Disposable disposable = PostsRepository.getPhoneCode(etPhone.getText().toString()).subscribe(new Consumer<ResponseWrapper>() {
                        @Override
                        public void accept(ResponseWrapper wrapper) {
                            mTimeButton.start();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            mTimeButton.onFinish();
                            ToastUtils.show(throwable.getMessage());
                            LogHelper.e("error", throwable);
                        }
                    });
                    compositeDisposable.add(disposable);
                }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone length is checked first, then that the code is non-empty; the bind
                // request is sent only when both pass.
                if (etPhone.getText().length() != 11) {
                    etPhone.setError("请输入正确的手机号码");
                } else if (TextUtils.isEmpty(etCode.getText().toString())) {
                    etCode.setError("请输入验证码");
                } else {
                    btnLogin.setText("绑定中....");
                    Disposable disposable = PostsRepository.bindPhone(etPhone.getText().toString(), etCode.getText().toString()).subscribe(new Consumer<ResponseWrapper>() {
                        @Override
                        public void accept(ResponseWrapper wrapper) {
                            // The stored user record is reloaded, marked as phone-bound and saved
                            // before RxBus posts UpdateBindEvent, so subscribers that read
                            // StorageHelper already see the new flag. This assumes getUserMsg
                            // returns a record.
                            UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                            userInfoDetail.setPhone_is_bind(true);
                            StorageHelper.saveUserMsg(userInfoDetail);
                            btnLogin.setText("绑定成功");
                            dialog.dismiss();
                            RxBus.post(new UpdateBindEvent());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // A failure also closes the dialog, so retrying means opening it
                            // again; the toast text comes straight from the throwable.
                            dialog.dismiss();
                            ToastUtils.show(throwable.getMessage());
                            LogHelper.e("error", throwable);
                        }
                    });
                    compositeDisposable.add(disposable);
                }
            }
        });
    }
}
