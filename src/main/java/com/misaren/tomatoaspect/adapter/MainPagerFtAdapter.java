/*
 * Pairs fragment i with channel i: the fragment list sets the page count, and the channel list
 * gives the tab titles.
 */
package com.misaren.tomatoaspect.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.misaren.tomatoaspect.data.user.Channe;
import com.misaren.tomatoaspect.fragment.PostListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道页面适配器：每个频道一页，标题取频道名。页面按状态保存，换一个适配器时旧页面被移除，
 * 新的频道列表从头建页。列表各留一份副本，频道对话框改动原列表时页数不变，直到换新的适配器。
 */
public class MainPagerFtAdapter extends FragmentStatePagerAdapter {

    private List<PostListFragment> mFragments;
    private List<Channe> mChannels;

    public MainPagerFtAdapter(FragmentManager fm, List<PostListFragment> fragments, List<Channe> channels) {
        super(fm);
        mFragments = new ArrayList<>(fragments);
        mChannels = new ArrayList<>(channels);
    }

    @Override
    public PostListFragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Needs the channel list to be at least as long as the fragment list, or a title lookup
        // past its end throws IndexOutOfBoundsException.
        return mChannels.get(position).getTitle();
    }
}
