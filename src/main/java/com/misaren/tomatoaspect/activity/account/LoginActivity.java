/*
 * Runs the login screen, which offers two forms, phone number with SMS code and WeChat
 * authorization, and flips between them with a card-style animation. onCreate binds the views,
 * wires listeners, sets the flip camera distance, loads the animators, subscribes to WeChat
 * results on RxBus and reads the channel string used as invite code, in that order, since later
 * steps use fields set by earlier ones. Both login paths call PostsRepository with the invite
 * code, store the returned user, return the stack to MainActivity and post a LoginEvent. Every Rx
 * subscription is handed to addDisposable, and one shared LoadingDialog is shown during a login
 * and released in onDestroy.
 */
package com.misaren.tomatoaspect.activity.account;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meituan.android.walle.WalleChannelReader;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.MainActivity;
import com.misaren.tomatoaspect.activity.base.BaseActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.event.LoginEvent;
import com.misaren.tomatoaspect.event.WXLoginEvent;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.ActivityManager;
import com.misaren.tomatoaspect.utils.CountDownTimerUtil;
import com.misaren.tomatoaspect.utils.DrawableUtils;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LoginActivity extends BaseActivity {
    private final String TAG = LogHelper.makeLogTag(LoginActivity.class);

    private LinearLayout rlLlPhone;
    private TextInputEditText etPhone, etCode;
    private Button btnLogin, btnSendCode, btnSwitch, btnWeichatLogin;
    private RelativeLayout rlWeichat;

    /**
     * Countdown bound to the send-code button; it is started only after the server accepts a code
     * request, and its onFinish is called directly when a request fails.
     */
    private CountDownTimerUtil mTimeButton;

    /**
     * Decides what a click on btnSwitch does: when true the click hides the phone panel and shows
     * the WeChat one, then the flag flips; it starts false, so the first click goes to the phone
     * panel.
     */
    private boolean isLoginStat;//true 手机  false微信
    /**
     * Both sets are loaded once in setAnimators and retargeted at the two panels on every switch;
     * their listeners keep btnSwitch unclickable from the start of the out set to the end of the
     * in set.
     */
    private AnimatorSet mRightOutSet;   //动画
    private AnimatorSet mLeftInSet;
    private LoadingDialog mLoadingDialog;
    /**
     * Holds the channel string read by WalleChannelReader in onCreate; when it is null, both login
     * calls send an empty string instead.
     */
    private String mInviteCode;
    /**
     * 登录界面跳转
     *
     * @param mContext Context
     */
    public static void start(Context mContext) {
        // The context is later cast to Activity for the fade transition, so callers must pass an
        // Activity or the cast throws ClassCastException.
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView must run first: setView, setCameraDistance and setAnimators all dereference the
        // views and the dialog it assigns.
        initView();
        setView();
        setCameraDistance();
        setAnimators();
        // Subscribes after setView has created mTimeButton, which the error handler of this
        // subscription uses.
        onWXLoginEvent();
        mInviteCode = WalleChannelReader.getChannel(getApplicationContext());
    }

    /**
     * Listens for a WXLoginEvent carrying the code from the WeChat authorization request sent by
     * btnWeichatLogin and exchanges it through wxLogin.
     */
    private void onWXLoginEvent() {
        Disposable disposable = RxBus.register(WXLoginEvent.class).subscribe(new Consumer<WXLoginEvent>() {
            @Override
            public void accept(WXLoginEvent wxLoginEvent) {
                LogHelper.i("getCode", "LoginActivity");
                wxLogin(wxLoginEvent.getCode());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // An error on the bus resets the send-code countdown and shows the message; under
                // RxJava an error also ends this subscription.
                mTimeButton.onFinish();
                ToastUtils.show(throwable.getMessage());
                LogHelper.e(TAG, throwable);
            }
        });
        addDisposable(disposable);
    }

    private void wxLogin(String code) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setTitle("登录中....");
            mLoadingDialog.show();
        }
        // On success the user is saved only when non-null, yet the LoginEvent is posted either
        // way, so it may carry null.
        Disposable disposable = PostsRepository.wxLogin(mInviteCode == null ? "" : mInviteCode, code)
                .subscribe(new Consumer<UserInfoDetail>() {
                    @Override
                    public void accept(UserInfoDetail info) {
                        mLoadingDialog.setTitle("登录成功，正在加载数据");
                        if (info != null) {
                            StorageHelper.saveUserMsg(info);
                        }
                        // backTo is given MainActivity, and the LoginEvent is posted only after
                        // the user has been passed to StorageHelper.
                        ActivityManager.getInstance().backTo(MainActivity.class);
                        RxBus.post(new LoginEvent(info));
                        if (mLoadingDialog != null)
                            mLoadingDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(throwable.getMessage());
                        LogHelper.e(TAG, throwable);
                        if (mLoadingDialog != null)
                            mLoadingDialog.dismiss();
                    }
                });
        addDisposable(disposable);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and dialog and clears mLoadingDialog; the null checks in the WeChat
        // callbacks look at this field when a result arrives after the screen is gone.
        mTimeButton.cancel();
        mLoadingDialog.cancel();
        mLoadingDialog = null;
        super.onDestroy();
    }

    private void setView() {
        // A 60000 ms span in 1000 ms steps on btnSendCode, that is 60 one-second steps.
        mTimeButton = new CountDownTimerUtil(btnSendCode, 60000, 1000);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch swaps panel visibility, shows the other method's icon and label on
                // btnSwitch, flips both panels with the shared animators and then inverts the
                // flag.
                if (isLoginStat) {
                    rlLlPhone.setVisibility(View.GONE);
                    rlWeichat.setVisibility(View.VISIBLE);
                    btnSwitch.setText("手机登录");

                    Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_phone);
                    rightDrawable = DrawableUtils.setTint(rightDrawable, ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
                    // setCompoundDrawables draws nothing without bounds, so bounds are set to the
                    // drawable's minimum size first.
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    btnSwitch.setCompoundDrawables(rightDrawable, null, null, null);

                    // The out set is pointed at the panel just made visible and the in set at the
                    // one just hidden; the opposite branch mirrors this.
                    mRightOutSet.setTarget(rlWeichat);
                    mLeftInSet.setTarget(rlLlPhone);
                    mRightOutSet.start();
                    mLeftInSet.start();

                    isLoginStat = false;
                } else {
                    rlLlPhone.setVisibility(View.VISIBLE);
                    rlWeichat.setVisibility(View.GONE);
                    btnSwitch.setText("微信登录");

                    Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_weichat_logo);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    btnSwitch.setCompoundDrawables(rightDrawable, null, null, null);

                    mRightOutSet.setTarget(rlLlPhone);
                    mLeftInSet.setTarget(rlWeichat);
                    mRightOutSet.start();
                    mLeftInSet.start();

                    isLoginStat = true;
                }
            }
        });

        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The icon is reloaded on every focus change and tinted with colorAccent only when
                // focus is gained, so losing focus sets the untinted icon.
                Drawable icon = ContextCompat.getDrawable(v.getContext(), R.drawable.ic_code);
                if (icon != null)
                    if (hasFocus)
                        icon = DrawableUtils.setTint(icon, ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
                ((EditText) v).setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            }
        });
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Drawable icon = ContextCompat.getDrawable(v.getContext(), R.drawable.ic_phone);
                if (icon != null)
                    if (hasFocus)
                        icon = DrawableUtils.setTint(icon, ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
                ((EditText) v).setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            }
        });
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        btnWeichatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the WeChat client only a toast is shown; otherwise an authorization
                // request with scope snsapi_userinfo is sent, and the returned code is handled in
                // onWXLoginEvent.
                IWXAPI wxapi = MainApp.getWxapi();
                if (!wxapi.isWXAppInstalled()) {
                    ToastUtils.show("您还未安装微信客户端");
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "tomato";
                    wxapi.sendReq(req);
                }
            }
        });
    }

    private void login() {
        // Only the length is validated: any 11-character input, such as 13812345678, passes; 10 or
        // 12 characters set an error on the field and nothing is sent.
        if (etPhone.getText().length() != 11) {
            etPhone.setError("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(etCode.getText().toString())) {
            etCode.setError("请输入验证码");
        } else {
            if (mLoadingDialog != null) {
                mLoadingDialog.setTitle("登录中....");
                mLoadingDialog.show();
            }
            // Same flow as wxLogin, with the phone number and typed code sent together with the
            // invite code.
            Disposable disposable = PostsRepository.login(mInviteCode == null ? "" : mInviteCode,
                    etPhone.getText().toString(), etCode.getText().toString())
                    .subscribe(new Consumer<UserInfoDetail>() {
                        @Override
                        public void accept(UserInfoDetail info) {
                            mLoadingDialog.setTitle("登录成功，正在加载数据");
                            if (info != null) {
                                StorageHelper.saveUserMsg(info);
                            }
                            ActivityManager.getInstance().backTo(MainActivity.class);
                            RxBus.post(new LoginEvent(info));
                            mLoadingDialog.dismiss();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ToastUtils.show(throwable.getMessage());
                            LogHelper.e(TAG, throwable);
                            mLoadingDialog.dismiss();
                        }
                    });
            addDisposable(disposable);
        }
    }

    private void sendCode() {
        if (etPhone.getText().length() != 11) {
            etPhone.setError("请输入正确手机号码");
        } else {
            // The button shows a sending state until the request ends; success starts the
            // 60-second countdown, failure calls the countdown's onFinish directly instead.
            btnSendCode.setText("发送中...");
            Disposable disposable = PostsRepository.getPhoneCode(etPhone.getText().toString())
                    .subscribe(new Consumer<ResponseWrapper>() {
                        @Override
                        public void accept(ResponseWrapper wrapper) {
                            mTimeButton.start();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            mTimeButton.onFinish();
                            ToastUtils.show(throwable.getMessage());
                            LogHelper.e(TAG, throwable);
                        }
                    });
            addDisposable(disposable);
        }
    }

    /**
     * 改变视角距离
     */
    private void setCameraDistance() {
        int distance = 3000;
        // Scaled by screen density so the flip keeps its depth on dense screens: at density 2.0
        // this is 2.0 × 3000 = 6000; a short distance would distort the panels while they rotate.
        float scale = getResources().getDisplayMetrics().density * distance;
        rlLlPhone.setCameraDistance(scale);
        rlWeichat.setCameraDistance(scale);
    }

    private void setAnimators() {
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.anim_out);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.anim_in);

        // Disabling at the start of the out set and re-enabling at the end of the in set blocks a
        // second switch while a flip is running.
        mRightOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                btnSwitch.setClickable(false);
            }
        });
        mLeftInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                btnSwitch.setClickable(true);
            }
        });
    }

    private void initView() {
        // The dialog is created before any login can run, so the show and setTitle calls in the
        // login paths find it set.
        mLoadingDialog = new LoadingDialog(this);
        rlLlPhone = findViewById(R.id.rl_ll_phone);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        btnSendCode = findViewById(R.id.btn_send_code);
        btnLogin = findViewById(R.id.btn_login);
        rlWeichat = findViewById(R.id.rl_weichat);
        btnWeichatLogin = findViewById(R.id.btn_weichat_login);
        btnSwitch = findViewById(R.id.btn_switch);
    }

    /**
     * Closes the login screen without logging in.
     */
    public void onCross(View view) {
        finish();
    }
}
