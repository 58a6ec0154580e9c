/*
 * Shows stored search-history entries, each with a delete icon and a tap action. Delete removes
 * the entry's row from the LiteOrm database by id, then removes it from the adapter's data.
 * Tapping a row passes its adapter position and entry to the OnclickRefreshListener, which must be
 * set through setOnclickRefreshListener before any row is tapped.
 */
package com.misaren.tomatoaspect.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.data.LocalDataSource;
import com.misaren.tomatoaspect.data.wordpress.SearchHistory;
import com.misaren.tomatoaspect.listener.OnclickRefreshListener;
import com.misaren.tomatoaspect.utils.ToastUtils;

import java.util.List;

public class SearchAdapter extends BaseQuickAdapter<SearchHistory, BaseViewHolder> {

    public SearchAdapter(List<SearchHistory> data) {
        super(R.layout.item_search_text, data);
    }

    /**
     * Called directly by the row click handler with no null check, so it has to be set first.
     */
    private OnclickRefreshListener onclickRefreshListener;

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final SearchHistory history) {
        ((TextView) baseViewHolder.getView(R.id.tv_search)).setText(history.getContent());
        baseViewHolder.getView(R.id.iv_search_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored row by id first, then removes the item from the list, at its
                // index in the data (the header row shifts adapter positions by one).
                LocalDataSource.getInstance().getmLiteOrm().delete(new WhereBuilder(SearchHistory.class)
                        .and().equals("id",history.getId()));
                // indexOf finds the entry by equals at click time, so the removal uses its current
                // place in getData. A position captured when the row was bound could be out of
                // date after earlier deletions.
                remove(getData().indexOf(history));
                ToastUtils.show("删除");
            }
        });

        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is the RecyclerView position, which counts any header rows.
                // It is not the index in getData.
                onclickRefreshListener.onClick(baseViewHolder.getAdapterPosition(), history);
            }
        });
    }

    /**
     * Replaces any earlier listener. Only one listener receives the row taps.
     */
    public void setOnclickRefreshListener(OnclickRefreshListener onclickRefreshListener) {
        this.onclickRefreshListener = onclickRefreshListener;
    }
}
