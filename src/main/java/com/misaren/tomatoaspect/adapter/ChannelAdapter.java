/*
 * Lays both channel lists out as one run of positions: 0 is the first title, 1 to S are my S
 * channels, S+1 is the second title and the rest are the other channels. Each click, long-click
 * and drag turns its adapter position into a list index and asks OnChannelDragListener to make the
 * move, then refreshes. With S=3, position 6 is other channel 6-3-2=1.
 */
package com.misaren.tomatoaspect.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.data.user.Channe;
import com.misaren.tomatoaspect.listener.OnChannelDragListener;

import java.util.List;

/**
 * 频道编辑列表：我的频道标题、我的频道、其他频道标题、其他频道。
 * 两个列表由监听者改动，本适配器只读它们并刷新。
 */
public class ChannelAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * The view types; the two title types share one layout and get no click handlers.
     */
    public static final int TYPE_MY_CHANNEL_TITLE = 1;
    public static final int TYPE_MY_CHANNEL = 2;
    public static final int TYPE_OTHER_CHANNEL_TITLE = 3;
    public static final int TYPE_OTHER_CHANNEL = 4;

    /**
     * Held by reference, not copied, so the listener's changes to these lists show up on the next
     * refresh.
     */
    private List<Channe> mSelectedDatas;
    private List<Channe> mUnSelectedDatas;
    private OnChannelDragListener mOnChannelDragListener;

    public ChannelAdapter(List<Channe> selectedDatas, List<Channe> unSelectedDatas, OnChannelDragListener listener) {
        mSelectedDatas = selectedDatas;
        mUnSelectedDatas = unSelectedDatas;
        mOnChannelDragListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_MY_CHANNEL_TITLE;
        } else if (position <= mSelectedDatas.size()) {
            return TYPE_MY_CHANNEL;
        } else if (position == mSelectedDatas.size() + 1) {
            return TYPE_OTHER_CHANNEL_TITLE;
        }
        return TYPE_OTHER_CHANNEL;
    }

    @Override
    public int getItemCount() {
        // Adds 2 for the two title rows, so two empty lists still give 2 rows.
        return mSelectedDatas.size() + mUnSelectedDatas.size() + 2;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Titles return here before the listeners below are set, so only channel rows react to
        // taps.
        if (viewType == TYPE_MY_CHANNEL_TITLE || viewType == TYPE_OTHER_CHANNEL_TITLE) {
            return new BaseViewHolder(inflater.inflate(R.layout.item_channel_title, parent, false));
        }
        final BaseViewHolder holder = new BaseViewHolder(inflater.inflate(R.layout.item_channel, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or is not yet laid out after a data
                // change, so the tap is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Titles have no listener, so the else branch handles other-channel rows.
                if (getItemViewType(position) == TYPE_MY_CHANNEL) {
                    // 我的频道点一下移到其他频道的最前面
                    mOnChannelDragListener.onMoveToOtherChannel(position - 1, 0);
                } else {
                    // 其他频道点一下加到我的频道末尾
                    mOnChannelDragListener.onMoveToMyChannel(position - mSelectedDatas.size() - 2, mSelectedDatas.size());
                }
                // A full refresh is needed because a move shifts the second title and every row
                // after it.
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 长按我的频道开始拖动排序
                if (getItemViewType(holder.getAdapterPosition()) == TYPE_MY_CHANNEL) {
                    // The listener gets the holder itself rather than a position.
                    mOnChannelDragListener.onStarDrag(holder);
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each cast needs the root view of both row layouts to be a TextView.
        switch (getItemViewType(position)) {
            case TYPE_MY_CHANNEL_TITLE:
                ((TextView) holder.itemView).setText("我的频道（长按拖动排序，点击移除）");
                break;
            case TYPE_OTHER_CHANNEL_TITLE:
                ((TextView) holder.itemView).setText("频道推荐（点击添加）");
                break;
            case TYPE_MY_CHANNEL:
                ((TextView) holder.itemView).setText(mSelectedDatas.get(position - 1).getTitle());
                break;
            default:
                ((TextView) holder.itemView).setText(mUnSelectedDatas.get(position - mSelectedDatas.size() - 2).getTitle());
                break;
        }
    }

    /**
     * 拖动排序：适配器位置换算成我的频道里的位置后交给监听者。
     */
    public void onItemMove(int fromPosition, int toPosition) {
        // Both positions drop the title row, so moving adapter row 2 to row 1 moves my channel 1
        // to 0. notifyItemMoved animates just that pair instead of rebinding everything.
        mOnChannelDragListener.onItemMove(fromPosition - 1, toPosition - 1);
        notifyItemMoved(fromPosition, toPosition);
    }
}
