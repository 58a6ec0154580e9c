/*
 * Rows come in two types, each mapped to its own layout. Detail rows are not in the data until
 * their record row is tapped; they are then spliced in right after it and removed again on the
 * next tap.
 */
package com.misaren.tomatoaspect.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.data.WithdrawBean;
import com.misaren.tomatoaspect.data.WithdrawBeanMsg;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Withdrawal records: each WithdrawBean row (amount, time, state) opens or closes its
 * WithdrawBeanMsg detail rows below it when tapped.
 */
public class WithdrawAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public WithdrawAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(WithdrawBean.TYPE, R.layout.item_withdraw);
        addItemType(WithdrawBeanMsg.TYPE, R.layout.item_withdraw_msg);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item instanceof WithdrawBean) {
            final WithdrawBean bean = (WithdrawBean) item;
            // tomato is shown divided by 1000 as yuan: 12345 reads 12.345元, 1500 reads 1.5元 and
            // 2000 reads 2元, because #.### drops trailing zeros.
            helper.setText(R.id.tv_money, new DecimalFormat("#.###").format(bean.getTomato() / 1000f) + "元")
                    .setText(R.id.tv_time, bean.getCreate_time())
                    .setText(R.id.tv_status, bean.getRemark());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at tap time because expanding earlier records shifts
                    // this row.
                    int index = getData().indexOf(bean);
                    List<WithdrawBeanMsg> subItems = bean.getSubItems();
                    // The record counts as open when the very next row is one of its own details;
                    // the bounds check covers the last row.
                    if (index + 1 < getData().size() && subItems.contains(getData().get(index + 1))) {
                        getData().removeAll(subItems);
                    } else {
                        // A record with no details inserts nothing, so tapping it changes nothing.
                        getData().addAll(index + 1, subItems);
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            WithdrawBeanMsg msg = (WithdrawBeanMsg) item;
            // A missing review time shows as an empty value rather than the word null.
            helper.setText(R.id.tv_from, "提现方式: " + msg.getFrom())
                    .setText(R.id.tv_name, "收款人: " + msg.getRe_user_name())
                    .setText(R.id.tv_check_time, "审核时间: " + (msg.getCheck_time() == null ? "" : msg.getCheck_time()));
        }
    }
}
