/*
 * Shows the given app markets as a three-column grid in a bottom sheet and, on a tap, opens the
 * chosen market and ends the process. Each grid cell's MarketHolder binds a market's icon and
 * name, and forwards clicks with its adapter position to the dialog's shared choose listener. That
 * listener looks the position up in the same list the adapter was given, so the list must not
 * change while the dialog is shown.
 */
package com.misaren.tomatoaspect.view.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nukc.recycleradapter.ItemWrapper;
import com.github.nukc.recycleradapter.RecyclerAdapter;
import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.data.app.AppMarket;
import com.misaren.tomatoaspect.utils.app.AppUtils;

import java.util.List;

public class AppMarketsDialog extends BottomSheetDialog {

    private List<AppMarket> mAppMarkets;
    private String versionName;

    /**
     * Runs on an item click: it dismisses the dialog first, then starts the market by package and
     * class name, and System.exit(0) then ends the whole app process.
     */
    private OnAppMarketChooseListener mChooseListener = new OnAppMarketChooseListener() {
        @Override
        public void onChoose(int position) {
            AppMarket appMarket = mAppMarkets.get(position);
            dismiss();

            AppUtils.startAppMarket(getContext(), appMarket.packageName, appMarket.className);
            System.exit(0);
        }
    };

    public AppMarketsDialog(@NonNull Context context, @NonNull List<AppMarket> appMarkets, String versionName) {
        // Delegates with theme 0, so no explicit style resource is passed; the version name is
        // stored only after construction.
        this(context, 0, appMarkets);
        this.versionName = versionName;
    }

    private AppMarketsDialog(@NonNull Context context, @StyleRes int theme, List<AppMarket> appMarkets) {
        super(context, theme);

        mAppMarkets = appMarkets;

        // Inflates with no parent; the view is attached through setContentView at the end.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_markets, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        recyclerView.setAdapter(new RecyclerAdapter<AppMarket>(mAppMarkets, mChooseListener) {
            @Override
            public ItemWrapper getItemHolder(int position) {
                // Every position uses the same item layout and holder class.
                return new ItemWrapper(R.layout.item_dialog_app_market, MarketHolder.class);
            }
        });

        setContentView(view);
    }

    private static class MarketHolder extends RecyclerHolder<AppMarket> {

        private ImageView mIvIcon;
        private TextView mTvName;

        public MarketHolder(View itemView, final OnAppMarketChooseListener listener) {
            super(itemView);
            mIvIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Reports the holder's current position in the adapter, which indexes
                        // mAppMarkets in the dialog's listener.
                        if (listener!=null){
                            listener.onChoose(getAdapterPosition());
                        }
                }
            });
        }

        @Override
        public void onBindView(AppMarket appMarket) {
            mIvIcon.setImageDrawable(appMarket.icon);
            mTvName.setText(appMarket.name);
        }
    }

    private interface OnAppMarketChooseListener {
        void onChoose(int position);
    }
}
