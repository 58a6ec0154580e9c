/*
 * Builds the "mine" tab: it shows the stored user's profile and counters above a menu of entries,
 * each of which opens another screen or a web page. onCreateView binds the views and wires the
 * clicks. It then starts a tomato refresh and subscribes to RxBus events for login, logout,
 * avatar, follow/favorite and tomato changes, plus a guide trigger, handing every subscription to
 * addDisposable. What is shown comes from StorageHelper's stored user info, which the tomato
 * refresh and the follow/favorite handler also write back. lazyLoad, gated by isPrepared and the
 * inherited isVisible flag, fetches a promotion and may show a red-bag dialog.
 */
package com.misaren.tomatoaspect.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.PostListActivity;
import com.misaren.tomatoaspect.activity.account.LoginActivity;
import com.misaren.tomatoaspect.activity.general.WebViewActivity;
import com.misaren.tomatoaspect.activity.mine.FeedbackActivity;
import com.misaren.tomatoaspect.activity.mine.FollowActivity;
import com.misaren.tomatoaspect.activity.mine.IncomeDetailsActivity;
import com.misaren.tomatoaspect.activity.mine.InvitationBenefitsActivity;
import com.misaren.tomatoaspect.activity.mine.QRCodeEncoderActivity;
import com.misaren.tomatoaspect.activity.mine.SettingActivity;
import com.misaren.tomatoaspect.activity.mine.UserInfoActivity;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.Promotion;
import com.misaren.tomatoaspect.data.user.TaskInfo;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.event.LoginEvent;
import com.misaren.tomatoaspect.event.LogoutEvent;
import com.misaren.tomatoaspect.event.ToIncomeDetailsEvent;
import com.misaren.tomatoaspect.event.UpdateAvatarEvent;
import com.misaren.tomatoaspect.event.UpdateCollectionEvent;
import com.misaren.tomatoaspect.event.UpdateTomatoEvent;
import com.misaren.tomatoaspect.fragment.base.BaseFragment;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.TimeUtils;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.CustomDialog;
import com.misaren.tomatoaspect.view.LSettingItem;
import com.yuyh.library.EasyGuide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;

/**
 * Acts as its own click listener: setListener registers this for each tappable view, and onClick
 * dispatches on the view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Row holding the follow, tomato and favorite counters; it is visible only while stored user
     * info exists.
     */
    private LinearLayout mLlSize;
    private ImageView mIvAuthor; //头像
    private Button mBtnLogin; // 登录
    private TextView mTvName; //名字
    private RelativeLayout mRlAttention; //关注
    private TextView mTvAttentionSize; //关注人数
    private RelativeLayout mRlTomatoPoints;
    private TextView mTvTomatoPoints;
    private RelativeLayout mRlCollection;
    private TextView mTvCollectionSize;
    private LSettingItem mItem1;
    private LSettingItem mItem2;
    private LSettingItem mItem3;
    /**
     * Account balance entry; its right text shows tomato divided by 1000 in 元, or nothing when
     * there is no positive balance.
     */
    private LSettingItem mItem4;
    private LSettingItem mItem5;
    private LSettingItem mItem6;
    private LSettingItem mItem7;
    private LSettingItem mItem8;
    /**
     * Game entry whose right icon stays visible until the entry is tapped on the current day, as
     * tracked by StorageHelper's game day.
     */
    private LSettingItem mItem9;
    private Button mBtnCode;

    /**
     * The guide currently on screen, kept so menuShow can close it before building a new one and
     * the guide's button can close it.
     */
    private EasyGuide easyGuide;

    /**
     * Set at the end of onCreateView and cleared by lazyLoad, so the promotion check runs at most
     * once per created view.
     */
    private boolean isPrepared;

    /**
     * Order matters: initView must fill the view fields before setListener, setupUserInfo and the
     * event handlers use them. isPrepared is set last, so lazyLoad proceeds only once the view is
     * complete.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        setListener();
        updateTomato();
        setupUserInfo();
        onLoginEvent();
        onLogoutEvent();
        onUpdateAvatarEvent();
        onUpdateCollectionEvent();
        onUpdateTomatoEvent();
        onShareGuideEvent();
        isPrepared = true;
        return view;
    }

    /**
     * When a ToIncomeDetailsEvent arrives, shows a guide over the avatar whose button opens income
     * details and closes the guide. Events are observed on the main thread because menuShow reads
     * view positions and shows UI.
     */
    private void onShareGuideEvent() {
        Disposable dis = RxBus.register(ToIncomeDetailsEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ToIncomeDetailsEvent>() {
                    @Override
                    public void accept(ToIncomeDetailsEvent toIncomeDetailsEvent) {
                        menuShow(R.drawable.bg_income_details, mIvAuthor, "收入明细在这里",
                                "查看收入", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        IncomeDetailsActivity.start(getActivity());
                                        easyGuide.dismiss();
                                    }
                                });
                    }
                });
        addDisposable(dis);
    }

    @Override
    protected void lazyLoad() {
        // Returns early unless the view is built and the fragment is visible. After one pass both
        // flags are reset, so nothing more happens here until onCreateView runs again. The
        // promotion request is sent only for a logged-in user.
        if (!isPrepared || !isVisible) {
            return;
        }
        if (Utils.isLogin()) { //登录后才执行
            onRedBag();
        }
        isPrepared = false;
        isVisible = false;
    }

    /**
     * @param rid   图标资源
     * @param view  显示在哪个控件的上面
     * @param title 提示文字
     * @param text  按钮文字
     */
    public EasyGuide menuShow(int rid, View view, String title, String text, View.OnClickListener onClickListener) {
        // Screen coordinates of the anchor view. The indicator is placed one view height up and to
        // the left of its top-left corner: a view at (100, 300) with height 80 puts the indicator
        // at (20, 220).
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Only one guide is on screen at a time, because an existing one is closed before the
        // field is replaced.
        if (easyGuide != null && easyGuide.isShowing()) {
            easyGuide.dismiss();
        }
        // dismissAnyWhere(true) lets a tap outside the button close the guide as well.
        easyGuide = new EasyGuide.Builder(getActivity())
                .addHightArea(view, 1)
                .addIndicator(rid, loc[0] - view.getHeight(), loc[1] - view.getHeight())
                .addMessage(title, 18)
                .setPositiveButton(text, 15, onClickListener)
                .dismissAnyWhere(true)
                .build();
        easyGuide.show();
        return easyGuide;
    }

    private void onRedBag() {
        // Requests the current promotion and decides whether to show the red-bag dialog; errors
        // are only logged.
        Disposable disposable = PostsRepository.promotion()
                .subscribe(new Consumer<Promotion>() {
                    @Override
                    public void accept(final Promotion promotion) {
                        boolean isNowDay = TimeUtils.IsToday(StorageHelper.getNowDayMine());
                        // The dialog appears only when the promotion reports zero friends, the
                        // stored "mine" day is not today, and an image is present. Tapping either
                        // the image or the close button saves today, which keeps the dialog hidden
                        // for the rest of the day.
                        if (promotion.getFriends() == 0 && !isNowDay && !TextUtils.isEmpty(promotion.getImage())) {
                            CustomDialog.Builder dialog = new CustomDialog.Builder(getActivity());
                            dialog.view(R.layout.dialog_main_redbag);
                            dialog.style(R.style.Dialog);
                            // redp封面
                            GlideUtils.loadImageView(getActivity(), promotion.getImage(),
                                    (ImageView) dialog.findView(R.id.iv_redbag));
                            // Both click handlers dismiss this instance, so the dialog is built
                            // before they are attached.
                            final CustomDialog customDialog = dialog.build();
                            dialog.addViewOnclick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Saving the day before opening the promotion page stops the
                                    // dialog from reappearing today.
                                    StorageHelper.saveNowDayMine();
                                    customDialog.dismiss();
                                    WebViewActivity.start(getActivity(), promotion.getUrl());
                                }
                            }, R.id.iv_redbag);
                            dialog.addViewOnclick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StorageHelper.saveNowDayMine();
                                    customDialog.dismiss();
                                }
                            }, R.id.ib_shut_down);
                            // The window is stretched to full width and height after build and
                            // before show.
                            Window mWindow = customDialog.getWindow();
                            WindowManager.LayoutParams lp = mWindow.getAttributes();
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                            mWindow.setAttributes(lp);
                            customDialog.show();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogHelper.e("error", throwable);
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void onClick(View view) {
        // Each case opens one screen. Entries guarded by Utils.loginIfNeed open their page only
        // when that call returns false.
        switch (view.getId()) {
            // Avatar and name lead to the profile when logged in, and to login otherwise.
            case R.id.iv_author:
            case R.id.tv_name:
                if (Utils.isLogin()) {
                    UserInfoActivity.start(getActivity());
                } else {
                    LoginActivity.start(getActivity());
                }
                break;
            case R.id.btn_login:
                LoginActivity.start(getActivity());
                break;
            case R.id.btn_code:
                QRCodeEncoderActivity.start(getActivity());
                break;
            case R.id.rl_attention:
                FollowActivity.start(getActivity());
                break;
            case R.id.rl_tomato_points:
                IncomeDetailsActivity.start(getActivity());
                break;
            case R.id.rl_collection:
                PostListActivity.start(getActivity());
                break;
            case R.id.item_1://邀请任务
                if (!Utils.loginIfNeed(getActivity())) {
                    WebViewActivity.start(getActivity(), "https://site-a.example/p/#/missions");
                }
                break;
            case R.id.item_2://邀请好友
                if (!Utils.loginIfNeed(getActivity())) {
                    WebViewActivity.start(getActivity(), "https://site-a.example/p/tomatoInvite/");
                }
                break;
            case R.id.item_8://邀请福利
                InvitationBenefitsActivity.start(getActivity());
                break;
            // Tapping the game entry hides its right icon at once, posts a GameEvent and stores
            // today via saveGame. initView reads that day back to keep the icon hidden for the
            // rest of the day.
            case R.id.item_9:
                WebViewActivity.start(getActivity(), "https://site-c.example/h5/game/");
                mItem9.getmIvRightIcon().setVisibility(View.GONE);
                RxBus.post(new GameEvent());
                StorageHelper.saveGame();
                break;
            // Same destination as the tomato counter row.
            case R.id.item_3://我的蕃茄券
                 IncomeDetailsActivity.start(getActivity());
                break;
            case R.id.item_4://账户余额
                if (!Utils.loginIfNeed(getActivity())) {
                    //提现
                    WebViewActivity.start(getActivity(), "https://site-b.example/p/withdraw/");
                }
                break;
            case R.id.item_5://常见问题
                WebViewActivity.start(getActivity(), "https://site-a.example/p/faq/");
                break;
            case R.id.item_6://意见反馈
                FeedbackActivity.start(getActivity());
                break;
            case R.id.item_7://设置
                SettingActivity.start(getActivity());
                break;
        }

    }

    //显示普通用户的信息
    private void setupUserInfo() {
        // Stored user info decides the layout. When it is non-null, the name, counters and avatar
        // are shown and the login button is hidden; when it is null, the logged-out layout is
        // used. Login and logout events both call this method, so storage is read again each time.
        UserInfoDetail info = StorageHelper.getUserMsg();
        if (info != null) {
            mBtnLogin.setVisibility(View.GONE);
            mTvName.setVisibility(View.VISIBLE);
            mLlSize.setVisibility(View.VISIBLE);
            mTvName.setText(info.getNickname());
            mTvTomatoPoints.setText(String.valueOf(info.getTomato()));
            mTvAttentionSize.setText(String.valueOf(info.getFollow_count()));
            mTvCollectionSize.setText(String.valueOf(info.getFavorite_count()));
            GlideUtils.cropCircleLoadImageView(getActivity(), info.getAvatar(), mIvAuthor);

            // Balance is tomato divided by 1000 in 元, formatted with up to three decimals and no
            // trailing zeros: 1234 gives "1.234元" and 1500 gives "1.5元". Zero or negative tomato
            // leaves the text empty.
            if(info.getTomato() <= 0){
                mItem4.setRightText("");
            }else{
                // The float cast makes the division fractional; plain int division would drop the
                // decimals, turning 1234 / 1000 into 1.
                double number = (float)info.getTomato() / 1000;
                DecimalFormat nf = new DecimalFormat("#.###");
                mItem4.setRightText(nf.format(number) + "元");
            }

        } else {
            // The logged-out layout also clears the balance text.
            mBtnLogin.setVisibility(View.VISIBLE);
            mTvName.setVisibility(View.GONE);
            mLlSize.setVisibility(View.GONE);
            mItem4.setRightText("");
            GlideUtils.cropCircleLoadImageView(getActivity(), "http://xxxxx", mIvAuthor);
        }

    }

    //更新蕃茄数量
    private void updateTomato() {
        // Only logged-in users are queried; otherwise the counters keep what setupUserInfo put
        // there.
        if (Utils.isLogin()) {
            Disposable disposable = PostsRepository.getTaskInfo()
                    .subscribe(new Consumer<TaskInfo>() {
                        @Override
                        public void accept(TaskInfo taskInfo) {
                            if (taskInfo != null) {
                                // The fetched tomato count is written into the stored user info
                                // and saved, so later setupUserInfo calls show the same value. The
                                // counter and the balance entry are then refreshed using the same
                                // divide-by-1000 formatting.
                                UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                                userInfoDetail.setTomato(taskInfo.getTomato());
                                StorageHelper.saveUserMsg(userInfoDetail);
                                mTvTomatoPoints.setText(String.valueOf(taskInfo.getTomato()));

                                double number = (float) taskInfo.getTomato() / 1000;
                                DecimalFormat nf = new DecimalFormat("#.###");
                                mItem4.setRightText(nf.format(number) + "元");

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
    }

    /**
     * Routes every tappable view to this fragment so a single switch in onClick handles them all.
     */
    private void setListener() {
        mIvAuthor.setOnClickListener(this);
        mTvName.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mRlAttention.setOnClickListener(this);
        mRlTomatoPoints.setOnClickListener(this);
        mRlCollection.setOnClickListener(this);
        mItem1.setOnClickListener(this);
        mItem2.setOnClickListener(this);
        mItem3.setOnClickListener(this);
        mItem4.setOnClickListener(this);
        mItem5.setOnClickListener(this);
        mItem6.setOnClickListener(this);
        mItem7.setOnClickListener(this);
        mItem8.setOnClickListener(this);
        mItem9.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
    }

    //登录
    private void onLoginEvent() {
        // Rebuilds the header from storage after login. The handler runs on the main thread
        // because it touches views; errors are logged and shown as a toast.
        Disposable disposable = RxBus.register(LoginEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginEvent>() {
                    @Override
                    public void accept(LoginEvent loginEvent) {
                        setupUserInfo();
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

    //注销
    private void onLogoutEvent() {
        // Like the login handler: setupUserInfo shows the logged-out layout whenever storage holds
        // no user info.
        Disposable disposable = RxBus.register(LogoutEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LogoutEvent>() {
                    @Override
                    public void accept(LogoutEvent logoutEvent) {
                        setupUserInfo();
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

    //更换头像
    private void onUpdateAvatarEvent() {
        Disposable disposable = RxBus.register(UpdateAvatarEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateAvatarEvent>() {
                    @Override
                    public void accept(UpdateAvatarEvent event) {
                        // Each part of the event is optional. A non-null path reloads the avatar
                        // as a circle, and a non-null name replaces the shown name; nothing is
                        // written to storage here.
                        if (event.getPath() != null) {
                            GlideUtils.cropCircleLoadImageView(getActivity(), event.getPath(), mIvAuthor);
                        }
                        if (event.getName() != null) {
                            mTvName.setText(event.getName());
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

    //更换蕃茄数量
    private void onUpdateTomatoEvent() {
        Disposable disposable = RxBus.register(UpdateTomatoEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateTomatoEvent>() {
                    @Override
                    public void accept(UpdateTomatoEvent event) {
                        // Refreshes the counter and the balance from the event value only; stored
                        // user info is not changed here.
                        mTvTomatoPoints.setText(String.valueOf(event.getTomato()));

                        double number = (float) event.getTomato() / 1000;
                        DecimalFormat nf = new DecimalFormat("#.###");
                        mItem4.setRightText(nf.format(number) + "元");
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

    //更换关注和收藏人数
    private void onUpdateCollectionEvent() {
        Disposable disposable = RxBus.register(UpdateCollectionEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateCollectionEvent>() {
                    @Override
                    public void accept(UpdateCollectionEvent updateCollectionEvent) {

                        // isFollow selects the follow counter, otherwise the favorite counter;
                        // isIncrease adds one, otherwise one is subtracted. The new value is shown
                        // and saved, so a stored follow count of 5 with an increasing follow event
                        // becomes 6 on screen and in storage.
                        if (updateCollectionEvent.isFollow()) {
                            // Stored info is read on every event, so repeated events build on the
                            // last saved count.
                            UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                            if (updateCollectionEvent.isIncrease()) {
                                mTvAttentionSize.setText(String.valueOf(userInfoDetail.getFollow_count() + 1));
                                userInfoDetail.setFollow_count(userInfoDetail.getFollow_count() + 1);
                            } else {
                                mTvAttentionSize.setText(String.valueOf(userInfoDetail.getFollow_count() - 1));
                                userInfoDetail.setFollow_count(userInfoDetail.getFollow_count() - 1);
                            }
                            StorageHelper.saveUserMsg(userInfoDetail);
                        } else {
                            UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                            if (updateCollectionEvent.isIncrease()) {
                                mTvCollectionSize.setText(String.valueOf(userInfoDetail.getFavorite_count() + 1));
                                userInfoDetail.setFavorite_count(userInfoDetail.getFavorite_count() + 1);
                            } else {
                                mTvCollectionSize.setText(String.valueOf(userInfoDetail.getFavorite_count() - 1));
                                userInfoDetail.setFavorite_count(userInfoDetail.getFavorite_count() - 1);
                            }
                            StorageHelper.saveUserMsg(userInfoDetail);
                        }

                    }
                });
        addDisposable(disposable);
    }

    /**
     * Fills every view field; the other methods expect these to be set before they run.
     */
    private void initView(View view) {
        mBtnCode = view.findViewById(R.id.btn_code);

        mLlSize = view.findViewById(R.id.ll_size);
        mIvAuthor = view.findViewById(R.id.iv_author);
        mBtnLogin = view.findViewById(R.id.btn_login);
        mTvName = view.findViewById(R.id.tv_name);
        mRlAttention = view.findViewById(R.id.rl_attention);
        mTvAttentionSize = view.findViewById(R.id.tv_attention_size);
        mRlTomatoPoints = view.findViewById(R.id.rl_tomato_points);
        mTvTomatoPoints = view.findViewById(R.id.tv_tomato_points);
        mRlCollection = view.findViewById(R.id.rl_collection);
        mTvCollectionSize = view.findViewById(R.id.tv_collection_size);
        mItem1 = view.findViewById(R.id.item_1);
        mItem2 = view.findViewById(R.id.item_2);
        mItem3 = view.findViewById(R.id.item_3);
        mItem4 = view.findViewById(R.id.item_4);
        mItem5 = view.findViewById(R.id.item_5);
        mItem6 = view.findViewById(R.id.item_6);
        mItem7 = view.findViewById(R.id.item_7);
        mItem8 = view.findViewById(R.id.item_8);
        mItem9 = view.findViewById(R.id.item_9);
        // Hides the game icon if the entry was already tapped today, based on the day saved by
        // saveGame in onClick.
        boolean isNowDay = TimeUtils.IsToday(StorageHelper.getGame());
        if (isNowDay) {
            mItem9.getmIvRightIcon().setVisibility(View.GONE);
        } else {
            mItem9.getmIvRightIcon().setVisibility(View.VISIBLE);
        }
    }
}
