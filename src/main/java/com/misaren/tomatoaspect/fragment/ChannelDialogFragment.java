/*
 * Shows a full-screen, untitled dialog with a four-column grid that ChannelAdapter fills from the
 * two channel lists given to newInstance. Only items of the my-channel type can be dragged, and
 * only onto other my-channel items; a drag starts when the adapter calls onStarDrag, never on long
 * press. Move callbacks from the adapter are passed on to the OnChannelListener if one is set, and
 * dismissal is passed on to the optional OnDismissListener.
 */
package com.misaren.tomatoaspect.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.chad.library.adapter.base.BaseViewHolder;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.adapter.ChannelAdapter;
import com.misaren.tomatoaspect.data.user.Channe;
import com.misaren.tomatoaspect.listener.OnChannelDragListener;
import com.misaren.tomatoaspect.listener.OnChannelListener;

import java.util.List;

/**
 * 频道编辑弹窗：我的频道和其他频道。改动经 OnChannelListener 交给调用方，
 * 由它改动传进来的两个列表。
 */
public class ChannelDialogFragment extends DialogFragment implements OnChannelDragListener {

    private List<Channe> mSelectedDatas;
    private List<Channe> mUnSelectedDatas;
    private OnChannelListener mOnChannelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private ChannelAdapter mAdapter;
    private ItemTouchHelper mHelper;

    /**
     * Stores the two list references as given, without copying; onCreateView hands these same
     * objects to ChannelAdapter.
     */
    public static ChannelDialogFragment newInstance(List<Channe> selectedDatas, List<Channe> unselectedDatas) {
        ChannelDialogFragment dialogFragment = new ChannelDialogFragment();
        dialogFragment.mSelectedDatas = selectedDatas;
        dialogFragment.mUnSelectedDatas = unselectedDatas;
        return dialogFragment;
    }

    /**
     * Optional; while it is null, the three move callbacks below are dropped.
     */
    public void setOnChannelListener(OnChannelListener onChannelListener) {
        mOnChannelListener = onChannelListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_channel, container, false);
        view.findViewById(R.id.icon_collapse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Passing this as the listener routes drag starts and moves back into this fragment.
        mAdapter = new ChannelAdapter(mSelectedDatas, mUnSelectedDatas, this);
        // Four spans per row, so a span size of 4 fills a whole row.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a my-channel or other-channel item takes 1 of 4 spans, so four sit on a
                // row; any other view type takes all 4 and has the row to itself.
                int type = mAdapter.getItemViewType(position);
                // 标题占满一行
                return type == ChannelAdapter.TYPE_MY_CHANNEL || type == ChannelAdapter.TYPE_OTHER_CHANNEL ? 1 : 4;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);
        mHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Zero flags mean every item that isn't a my-channel item can't be dragged at all.
                if (viewHolder.getItemViewType() != ChannelAdapter.TYPE_MY_CHANNEL) {
                    return 0;
                }
                // Drag in all four directions; the second argument 0 turns swiping off, which is
                // why onSwiped is empty.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // 只在我的频道之间移动
                if (target.getItemViewType() != ChannelAdapter.TYPE_MY_CHANNEL) {
                    return false;
                }
                // Returning true tells ItemTouchHelper the item moved to the target's position, so
                // the drag carries on from there.
                mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long press never starts a drag; the only way in is startDrag in onStarDrag.
                return false;
            }
        });
        mHelper.attachToRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog to full screen; it runs after super.onStart(), which is where the
        // dialog is shown.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener hears of the dismissal only after the fragment's own handling, and only if
        // one was set.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStarDrag(BaseViewHolder baseViewHolder) {
        // Needs the view to exist, since mHelper is created in onCreateView.
        mHelper.startDrag(baseViewHolder);
    }

    @Override
    public void onItemMove(int starPos, int endPos) {
        // Each of the three move callbacks passes its two positions on unchanged and does nothing
        // when no listener is set.
        if (mOnChannelListener != null) {
            mOnChannelListener.onItemMove(starPos, endPos);
        }
    }

    @Override
    public void onMoveToMyChannel(int starPos, int endPos) {
        if (mOnChannelListener != null) {
            mOnChannelListener.onMoveToMyChannel(starPos, endPos);
        }
    }

    @Override
    public void onMoveToOtherChannel(int starPos, int endPos) {
        if (mOnChannelListener != null) {
            mOnChannelListener.onMoveToOtherChannel(starPos, endPos);
        }
    }
}
