/*
 * Builds the headlines screen: a tab strip over a ViewPager with one PostListFragment per selected
 * channel, plus a search entry and a channel editor. Channel lists are loaded from JSON in
 * preferences, or from resource arrays when no saved pair exists. While the ChannelDialogFragment
 * is open, its callbacks change mSelectedDatas, mUnSelectedDatas and mFragments together and set
 * isChange. When the dialog is dismissed with changes, both lists are saved and the pager is
 * rebuilt. On creation it may also fetch a red bag promotion and show it as a full-screen dialog.
 */
package com.misaren.tomatoaspect.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.general.WebViewActivity;
import com.misaren.tomatoaspect.activity.mine.SearchActivity;
import com.misaren.tomatoaspect.adapter.MainPagerFtAdapter;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.data.user.Channe;
import com.misaren.tomatoaspect.data.user.RedBag;
import com.misaren.tomatoaspect.fragment.base.BaseFragment;
import com.misaren.tomatoaspect.listener.OnChannelListener;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.PreferencesHelper;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;
import com.misaren.tomatoaspect.utils.app.StorageHelper;
import com.misaren.tomatoaspect.view.CustomDialog;
import com.misaren.tomatoaspect.view.colortrackview.ColorTrackTabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条页面
 */

public class HeadlinesFragment extends BaseFragment implements OnChannelListener, View.OnClickListener {

    //碎片页面集合
    private List<PostListFragment> mFragments;
    //两种不同标题数据源
    private List<Channe> mSelectedDatas = new ArrayList<>(), mUnSelectedDatas = new ArrayList<>();
    private MainPagerFtAdapter mainPagerAdapter;
    private Gson mGson = new Gson();
    /**
     * Set by every channel-editing callback and cleared after the dismiss handler has saved and
     * rebuilt, so an unchanged dialog causes no write or rebuild.
     */
    private boolean isChange;
    /**
     * Preference keys under which the two channel lists are stored as Gson JSON arrays of Channe.
     */
    private String TITLE_SELECTED = "explore_title_selected", TITLE_UNSELECTED = "explore_title_unselected";

    private ColorTrackTabLayout mTab;
    private ViewPager mViewPager;
    private ImageView mIconCategory;
    private TextView mFeedTopSearchHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_headlines, container, false);
        mFeedTopSearchHint = view.findViewById(R.id.feed_top_search_hint);
        mTab = view.findViewById(R.id.tab);
        mIconCategory = view.findViewById(R.id.icon_category);
        mViewPager = view.findViewById(R.id.vp);
        mFeedTopSearchHint.setOnClickListener(this);
        mIconCategory.setOnClickListener(this);
        // Titles must be loaded and mFragments created before setFragment, because setFragment
        // fills mFragments from mSelectedDatas and only null-checks the clear.
        getTitleData();
        mFragments = new ArrayList<>();
        setFragment();
        // The red bag request runs only while StorageHelper reports the first-open state, and both
        // of the dialog's buttons call saveOpenDialog.
        if (StorageHelper.isFirstOpenDialog()) {
            onRedBag();
        }
        return view;
    }

    /**
     * Fetches the red bag on the io scheduler and builds the dialog on the main thread. An error
     * is only logged. The subscription is passed to addDisposable.
     */
    private void onRedBag() {
        Disposable disposable = PostsRepository.redBag().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RedBag>() {
                    @Override
                    public void accept(final RedBag redBag) {
                        // An empty or null image means no promotion, so no dialog is built.
                        if (!TextUtils.isEmpty(redBag.getImage())) {
                            try {
                                final CustomDialog.Builder dialog = new CustomDialog.Builder(getActivity());
                                dialog.view(R.layout.dialog_main_redbag);
                                dialog.style(R.style.Dialog);
                                final CustomDialog customDialog = dialog.build();
                                // Tapping the image records the dialog as seen, closes it and
                                // opens the red bag URL in WebViewActivity.
                                dialog.addViewOnclick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StorageHelper.saveOpenDialog();
                                        customDialog.dismiss();
                                        WebViewActivity.start(getActivity(), redBag.getUrl());
                                    }
                                }, R.id.iv_redbag);
                                // The close button records the dialog as seen and dismisses it
                                // without navigating.
                                dialog.addViewOnclick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StorageHelper.saveOpenDialog();
                                        customDialog.dismiss();

                                    }
                                }, R.id.ib_shut_down);
                                ImageView imageView = (ImageView) dialog.findView(R.id.iv_redbag);
                                GlideUtils.loadImageView(getActivity(), redBag.getImage(), imageView);
                                // Widens the dialog window to match the parent in both directions
                                // before showing it.
                                Window mWindow = customDialog.getWindow();
                                WindowManager.LayoutParams params = mWindow.getAttributes();
                                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                mWindow.setAttributes(params);
                                customDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogHelper.e("throwable", throwable);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Rebuilds the pages from scratch, so after editing their order follows mSelectedDatas even if
     * mFragments drifted during the edit. A new adapter is set each time and the tabs are re-bound
     * to the pager.
     */
    private void setFragment() {
        if (mFragments != null) {
            mFragments.clear();
        }
        for (int i = 0; i < mSelectedDatas.size(); i++) {
            // Each channel's title code must parse as an int, or NumberFormatException ends the
            // rebuild.
            PostListFragment fragment = PostListFragment.newInstance(Integer.parseInt(mSelectedDatas.get(i).getTitleCode()));
            mFragments.add(fragment);
        }
        mainPagerAdapter = new MainPagerFtAdapter(getChildFragmentManager(), mFragments, mSelectedDatas);
        // Keeps up to 19 pages on each side of the current one instead of letting the ViewPager
        // destroy them.
        mViewPager.setOffscreenPageLimit(19);
        mViewPager.setAdapter(mainPagerAdapter);
        mTab.setTabPaddingLeftAndRight(Utils.dip2px(10), Utils.dip2px(10));
        mTab.setupWithViewPager(mViewPager);
    }


    /**
     * Appends to the existing lists without clearing them, so it is meant to run once per view
     * creation.
     */
    private void getTitleData() {
        String selectTitle = PreferencesHelper.getInstance().getString(TITLE_SELECTED, "");
        String unselectTitle = PreferencesHelper.getInstance().getString(TITLE_UNSELECTED, "");
        // Saved data is used only when both keys are non-empty. An empty unselected list is never
        // stored by the default path, so defaults are reloaded until a channel edit saves both.
        if (!TextUtils.isEmpty(selectTitle) && !TextUtils.isEmpty(unselectTitle)) {
            List<Channe> selecteData = mGson.fromJson(selectTitle, new TypeToken<List<Channe>>() {
            }.getType());
            List<Channe> unselecteData = mGson.fromJson(unselectTitle, new TypeToken<List<Channe>>() {
            }.getType());
            mSelectedDatas.addAll(selecteData);
            mUnSelectedDatas.addAll(unselecteData);
        } else {
            // Pairs names and codes by index and iterates over the code array, so the name array
            // must be at least as long.
            String[] titleStr = getResources().getStringArray(R.array.headlines_main);
            String[] titlesCode = getResources().getStringArray(R.array.headlines_main_code);
            String t, code;
            for (int i = 0; i < titlesCode.length; i++) {
                t = titleStr[i];
                code = titlesCode[i];
                mSelectedDatas.add(new Channe(t, code));
            }
            //把数据转换成json并且放进去
            String selectedStr = mGson.toJson(mSelectedDatas);
            // Saves only the selected list. The unselected list stays empty until the dismiss
            // handler writes it.
            PreferencesHelper.getInstance().putString(TITLE_SELECTED, selectedStr);
        }
    }

    @Override
    public void onItemMove(int starPos, int endPos) {
        isChange = true;
        listMove(mSelectedDatas, starPos, endPos);
        listMove(mFragments, starPos, endPos);
    }

    @Override
    public void onMoveToMyChannel(int starPos, int endPos) {
        isChange = true;
        // Moves a channel from the other list into the selected list at endPos.
        Channe channel = mUnSelectedDatas.remove(starPos);
        mSelectedDatas.add(endPos, channel);
        // The new page is appended at the end rather than at endPos. Its position is corrected
        // when setFragment rebuilds after the dialog closes.
        mFragments.add(PostListFragment.newInstance(Integer.parseInt(channel.getTitleCode())));
    }

    @Override
    public void onMoveToOtherChannel(int starPos, int endPos) {
        isChange = true;
        // Moves the channel out of the selected list into the unselected list at endPos, and drops
        // the fragment at the same starPos to keep indices aligned.
        mUnSelectedDatas.add(endPos, mSelectedDatas.remove(starPos));
        mFragments.remove(starPos);
    }

    /**
     * Removes the item before inserting it, so endPos counts from the shortened list. For example,
     * [A,B,C] moved from 0 to 2 gives [B,C] and then [B,C,A].
     */
    private void listMove(List datas, int starPos, int endPos) {
        Object o = datas.get(starPos);
        datas.remove(starPos);
        datas.add(endPos, o);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_top_search_hint:
                SearchActivity.start(getActivity());
                break;
            case R.id.icon_category:
                // Passes the live lists rather than copies, so the dialog's callbacks change this
                // fragment's data directly.
                ChannelDialogFragment dialogFragment = ChannelDialogFragment.newInstance(mSelectedDatas, mUnSelectedDatas);
                //将当前fragment放进频道里面
                dialogFragment.setOnChannelListener(this);
                dialogFragment.show(getChildFragmentManager(), "CHANNEL");
                // The dismiss listener is set after show(), on the same dialog instance.
                // Persistence and the page rebuild happen only here, once the editing ends.
                dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (isChange) {
                            PreferencesHelper.getInstance().putString(TITLE_SELECTED, mGson.toJson(mSelectedDatas));
                            PreferencesHelper.getInstance().putString(TITLE_UNSELECTED, mGson.toJson(mUnSelectedDatas));
                            setFragment();
                            isChange = false;
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
