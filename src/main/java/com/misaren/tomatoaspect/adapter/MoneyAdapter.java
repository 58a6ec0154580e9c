/*
 * Lists Money amounts as tiles, each showing the amount followed by 元. Its background shows
 * whether the item is selected. All view types use the same data-bound holder and layout.
 * Selection is only read from isSelect here, so another part of the app must change the Money
 * items and rebind them for a new selection to appear.
 */
package com.misaren.tomatoaspect.adapter;

import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.adapter.base.BaseRecyclerViewAdapter;
import com.misaren.tomatoaspect.adapter.base.BaseRecyclerViewHolder;
import com.misaren.tomatoaspect.data.user.Money;
import com.misaren.tomatoaspect.databinding.ItemFuelCardMoneyBinding;

public class MoneyAdapter extends BaseRecyclerViewAdapter<Money> {




    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row becomes a FueCardMoneyHolder inflated from
        // item_fuel_card_money.
        return new FueCardMoneyHolder(parent, R.layout.item_fuel_card_money);
    }

    class FueCardMoneyHolder extends BaseRecyclerViewHolder<Money, ItemFuelCardMoneyBinding> {

        FueCardMoneyHolder(ViewGroup parent, int resId) {
            super(parent, resId);
        }

        @Override
        public void onBaseBindViewHolder(Money data, int position) {
            super.onBaseBindViewHolder(data, position);
            // The label is String.valueOf of getMoney plus 元. A value of 50 reads 50元, and the
            // exact digits follow getMoney's type.
            mBinding.tvMoney.setText(String.valueOf(data.getMoney())+"元");
            // The selected and unselected drawables are both set on each bind, so a recycled
            // holder never keeps the other state's background.
            if (data.isSelect()){
                mBinding.tvMoney.setBackgroundDrawable(ContextCompat.getDrawable(itemView.getContext(),R.drawable.bg_fuel_card));

            }else {
                mBinding.tvMoney.setBackgroundDrawable(ContextCompat.getDrawable(itemView.getContext(),R.drawable.uncheck_bg));

            }
        }
    }
}
