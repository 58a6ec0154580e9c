/*
 * Main screen with four fragment pages in a pager bound to a tab layout whose tabs use a custom
 * view with a title, an icon and, on the last tab, a red hint dot. onCreate builds the views
 * first, then checks storage permission before the update check, subscribes to RxBus events and
 * sets the push alias; the event handlers rely on mViewPager and mIvHint already being set. Page
 * index 3 is the mine page and index 2 gets special back handling. Back presses outside a
 * fragment's own handling follow a double-press-to-exit rule.
 */
package com.misaren.tomatoaspect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.PermissionsActivity;
import com.misaren.tomatoaspect.adapter.MainPagerAdapter;
import com.misaren.tomatoaspect.confag.ScreenListener;
import com.misaren.tomatoaspect.data.Constants;
import com.misaren.tomatoaspect.data.app.AppUpdate;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.TomatoAll;
import com.misaren.tomatoaspect.data.user.UserInfoDetail;
import com.misaren.tomatoaspect.event.LoginEvent;
import com.misaren.tomatoaspect.event.RefreshPostEvent;
import com.misaren.tomatoaspect.event.ShareGuideEvent;
import com.misaren.tomatoaspect.event.UpdateTomatoEvent;
import com.misaren.tomatoaspect.fragment.GameEvent;
import com.misaren.tomatoaspect.fragment.HeadlinesFragment;
import com.misaren.tomatoaspect.fragment.MineFragment;
import com.misaren.tomatoaspect.fragment.RankingFragment;
import com.misaren.tomatoaspect.fragment.VideoFragment;
import com.misaren.tomatoaspect.fragment.base.BackHandledFragment;
import com.misaren.tomatoaspect.interfaces.BackHandledInterface;
import com.misaren.tomatoaspect.push.PushManager;
import com.misaren.tomatoaspect.utils.AppUpdateUtils;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.RxBus;
import com.misaren.tomatoaspect.utils.TimeUtils;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.QQShareListener;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.NoScrollViewPager;
import com.misaren.tomatoaspect.view.video.NiceVideoPlayerManager;
import com.tencent.tauth.Tencent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leolin.badger.helper.ShortcutBadger;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends PermissionsActivity implements BackHandledInterface {

    /**
     * The context is cast to Activity to apply the fade transition, so passing any other Context
     * throws ClassCastException after startActivity has already run.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    public static final long TWO_SECOND = 2000;
    /**
     * Time of the last back press that did not exit; it starts at 0, so the first press always
     * falls outside the two-second window.
     */
    private long mPreTime;

    private NoScrollViewPager mViewPager;
    private TabLayout mTabLayout;
    private ScreenListener mScreenListener;
    /**
     * Set only by setTab on the fourth tab, and toggled later by onGameEvent.
     */
    private ImageView mIvHint;

    /**
     * Provided by a fragment through setSelectedFragment and consulted only while page 2 is
     * showing.
     */
    private BackHandledFragment mBackHandedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);
        // Must run before the event subscriptions below, because their handlers use mViewPager and
        // mIvHint.
        setView();
        updateTask();
        onLoginEvent();
        onShareGuideEvent();
        onGameEvent();
        PushManager.setAlias(this);
        // The app icon badge is set to 1 when the stored day is not today; nothing in this class
        // clears it.
        boolean isNowDay = TimeUtils.IsToday(StorageHelper.getNowDay());
        if (!isNowDay) {
            //应用红点提示
            ShortcutBadger.applyCount(this, 1);
        }

    }

    private void onLoginEvent() {
        // Delivery is moved to the main thread because the handler changes the pager's current
        // page.
        Disposable dis = RxBus.register(LoginEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginEvent>() {
                    @Override
                    public void accept(LoginEvent loginEvent) {
                        // Index 3 is MineFragment, the fourth page added in setView.
                        mViewPager.setCurrentItem(3);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogHelper.e("throwable", throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                });
        addDisposable(dis);
    }

    private void onGameEvent() {
        Disposable dis = RxBus.register(GameEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GameEvent>() {
                    @Override
                    public void accept(GameEvent gameEvent) {

                        // Uses the same rule as setTab: the hint is hidden once the stored game
                        // date is today and shown otherwise.
                        boolean isNowDay = TimeUtils.IsToday(StorageHelper.getGame());
                        if (isNowDay) {
                            mIvHint.setVisibility(View.GONE);
                        }else {
                            mIvHint.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogHelper.e("throwable", throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                });
        addDisposable(dis);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Only the download callback is handled; any exception from downloadApk is printed and
        // swallowed.
        AppUpdateUtils.checkAppUpdate(this, new AppUpdateUtils.OnSelectUpdateListener() {
            @Override
            public void onDownloadManager(AppUpdate update) {
                try {
                    AppUpdateUtils.downloadApk(MainActivity.this, update);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setView() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // The order of this list fixes the page indices used elsewhere: 2 for back handling, 3 for
        // login and the red hint, and the order of the tab titles and icons.
        List<Fragment> list = new ArrayList<>();
        list.add(new HeadlinesFragment());
        list.add(new VideoFragment());
        list.add(new RankingFragment());
        list.add(new MineFragment());

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), list);
        // With four pages the limit is 3, so every page stays attached and is not rebuilt when
        // switching tabs.
        mViewPager.setOffscreenPageLimit(list.size() - 1);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs only when the selected index equals the pager's child count minus one and a
                // user is logged in; for example, with four children, selecting index 3 triggers
                // it.
                if (position == mViewPager.getChildCount() - 1 && Utils.isLogin()) {
                    Disposable dis = PostsRepository.getTomato().subscribe(new Consumer<TomatoAll>() {
                        @Override
                        public void accept(TomatoAll tomato) {
                            UserInfoDetail userInfoDetail = StorageHelper.getUserMsg();
                            // An event is posted and the profile saved only when the server count
                            // differs, so an unchanged count causes no update.
                            if (userInfoDetail.getTomato() != tomato.getTomato()) {
                                RxBus.post(new UpdateTomatoEvent(tomato.getTomato()));
                                userInfoDetail.setTomato(tomato.getTomato());
                                StorageHelper.saveUserMsg(userInfoDetail);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogHelper.e("error", throwable);
                        }
                    });
                    // A new subscription is added each time this page is selected.
                    addDisposable(dis);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        setTab();

        mScreenListener = new ScreenListener(this);
        // Video playback stops when the screen turns off or Home is pressed; the other callbacks
        // do nothing.
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                NiceVideoPlayerManager.instance().stop();
            }

            @Override
            public void onUserPresent() {

            }

            @Override
            public void onHome() {
                NiceVideoPlayerManager.instance().stop();
            }
        });
    }

    public void setTab() {
        // The titles array and the four drawables must have at least as many entries as there are
        // tabs, or indexing by i throws ArrayIndexOutOfBoundsException.
        String[] strings = getResources().getStringArray(R.array.main_pager_titles);
        int[] drawables = {R.drawable.tab_home, R.drawable.tab_video, R.drawable.tab_ranking, R.drawable.tab_user};
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.view_main_tab);
            View view = tab.getCustomView();
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
            title.setText(strings[i]);
            imageView.setImageResource(drawables[i]);
            // Only the fourth tab carries the red hint view, whose visibility depends on whether
            // the stored game date is today.
            if (i == 3) {
                mIvHint = (ImageView) view.findViewById(R.id.iv_red_hint);
                boolean isNowDay = TimeUtils.IsToday(StorageHelper.getGame());
                if (isNowDay) {
                    mIvHint.setVisibility(View.GONE);
                }else {
                    mIvHint.setVisibility(View.VISIBLE);
                }
            }
            // 给每个tab的父视图设置其下标
            View tabView = (View) tab.getCustomView().getParent();
            // The tab's index is stored as a tag on the parent view; nothing in this class reads
            // it back.
            tabView.setTag(i);
        }
        // A height of 0 hides the underline indicator, so the custom tab views alone show which
        // tab is selected.
        mTabLayout.setSelectedTabIndicatorHeight(0);
        mViewPager.setOffscreenPageLimit(mTabLayout.getTabCount() - 1);
    }

    /**
     * After the user grants the permissions requested with code 123, EasyPermissions calls this
     * method again; it then finds them granted and runs checkUpdate. The code here must match the
     * one passed to requestPermissions.
     */
    @AfterPermissionGranted(123)
    public void updateTask() {
        // Both read and write storage are needed before the update package can be checked and
        // downloaded.
        String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            //已经获取到权限
            checkUpdate();
        } else {
            try {
                EasyPermissions.requestPermissions(this, "下载更新包需要存储权限", 123, perms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onShareGuideEvent() {
        Disposable disposable = RxBus.register(ShareGuideEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShareGuideEvent>() {
                    @Override
                    public void accept(ShareGuideEvent shareGuideEvent) {
                        // The event chooses the page to show by its item id.
                        mViewPager.setCurrentItem(shareGuideEvent.getCurrentItemId());
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on every activity result, whatever the request code, and shows a long toast while
        // write storage is still denied.
        boolean status = EasyPermissions.hasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!status) {
            String permissionDeniedText = "获取存储权限失败，无法下载更新包，请允许存储权限";
            ToastUtils.show(permissionDeniedText, Toast.LENGTH_LONG);
        }
        // Each result is also passed to the Tencent SDK, so share results reach the
        // QQShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {

        // On page 2, the fragment gets the first chance: if it consumes back, the back stack is
        // popped; if not and the stack is empty, exit runs; if it does not consume back and
        // entries remain, nothing happens.
        if (mViewPager.getCurrentItem() == 2) {
            if (mBackHandedFragment != null && mBackHandedFragment.onBackPressed()) {
                getSupportFragmentManager().popBackStack();
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                exit();
            }
        } else {
            exit();
        }
    }

    private void exit() {
        long curTime = new Date().getTime();
        // For example, a press at 10000 ms with mPreTime 0 gives 10000 > 2000, so the refresh
        // event is posted and mPreTime becomes 10000; a press at 11500 ms gives 1500, so the app
        // exits. A gap of exactly 2000 also exits, because the test is strictly greater.
        if (curTime - mPreTime > TWO_SECOND) {
            // The first press reloads the recommended articles instead of leaving the screen.
            RxBus.post(new RefreshPostEvent(Constants.RECOMMENDED_ARTICLE));
            mPreTime = curTime;
        } else {
            finish();
            // After finish, the whole process is terminated with status 0.
            System.exit(0);
        }
    }
}
