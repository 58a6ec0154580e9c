/*
 * Shows a tab bar over a ViewPager with one PostListFragment for each video channel. The channel
 * list is built on the first lazy load from two string resources; the category icon opens
 * SearchActivity.
 */
package com.misaren.tomatoaspect.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.mine.SearchActivity;
import com.misaren.tomatoaspect.adapter.MainPagerFtAdapter;
import com.misaren.tomatoaspect.data.user.Channe;
import com.misaren.tomatoaspect.fragment.base.BaseFragment;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.view.colortrackview.ColorTrackTabLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment {
    private ViewPager mViewPager;
    private List<Channe> mSelectedDatas=new ArrayList<>();
    private List<PostListFragment> mFragments;
    private MainPagerFtAdapter mainPagerAdapter;
    private ColorTrackTabLayout mTabLayout;
    private ImageView mIconCategory;
    /**
     * Set when the view is inflated and cleared after the pager is filled, so the pages are built
     * once per view.
     */
    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        mTabLayout = (ColorTrackTabLayout) view.findViewById(R.id.tab);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mIconCategory = (ImageView) view.findViewById(R.id.icon_category);
        isPrepared = true;
        mIconCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.start(getActivity());
            }
        });
        return view;
    }

    @Override
    protected void lazyLoad() {
        if (isPrepared && isVisible) {
            mFragments = new ArrayList<>();
            String[] titleStr = getResources().getStringArray(R.array.video_main);
            String[] titlesCode = getResources().getStringArray(R.array.video_main_code);
            mSelectedDatas.clear();
            // Titles and codes are paired by index; the loop is bounded by the code array, so the
            // title array needs at least as many entries.
            for (int i= 0;i<titlesCode.length;i++){
                String title=titleStr[i];
                String code=titlesCode[i];
                mSelectedDatas.add(new Channe(title,code));
            }
            for (int i = 0; i < mSelectedDatas.size(); i++) {
                // Each channel code is parsed as an int page key; a non-numeric code throws
                // NumberFormatException here.
                PostListFragment fragment = PostListFragment.newInstance(Integer.parseInt(mSelectedDatas.get(i).getTitleCode()));
                mFragments.add(fragment);
            }

            //初始化一个适配器来处理
            mainPagerAdapter = new MainPagerFtAdapter(getChildFragmentManager(), mFragments, mSelectedDatas);
            // Keeps up to 12 pages on each side of the current one alive instead of recreating
            // them on swipe.
            mViewPager.setOffscreenPageLimit(12);
            mViewPager.setCurrentItem(0);
            mViewPager.setAdapter(mainPagerAdapter);
            mTabLayout.setTabPaddingLeftAndRight(Utils.dip2px(10.0F), Utils.dip2px(10.0F));
            // Linking the tabs to the pager makes the tabs follow the adapter's pages and move
            // with swipes.
            mTabLayout.setupWithViewPager(mViewPager);
            isPrepared = false;
            isVisible = false;
        }
    }
}
