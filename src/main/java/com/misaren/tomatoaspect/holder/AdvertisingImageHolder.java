/*
 * Binds one Advertising item to a title text and an image loaded through GlideUtils. Each bind
 * replaces the item's click listener, so a recycled holder always opens the current ad's url. A
 * click from a logged-in user also fires clickAdvertising, and the web page opens straight away
 * without waiting for that call.
 */
package com.misaren.tomatoaspect.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.nukc.recycleradapter.RecyclerHolder;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.general.WebViewActivity;
import com.misaren.tomatoaspect.data.Advertising;
import com.misaren.tomatoaspect.data.repository.PostsRepository;
import com.misaren.tomatoaspect.net.ResponseWrapper;
import com.misaren.tomatoaspect.utils.LogHelper;
import com.misaren.tomatoaspect.utils.ToastUtils;
import com.misaren.tomatoaspect.utils.Utils;
import com.misaren.tomatoaspect.utils.app.GlideUtils;

import io.reactivex.functions.Consumer;

/**
 * 自有广告：标题和大图，点击打开广告页并上报点击
 */
public class AdvertisingImageHolder extends RecyclerHolder<Advertising> {

    private TextView mTvTitle;
    private ImageView mIvImage;

    public AdvertisingImageHolder(View itemView) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mIvImage = itemView.findViewById(R.id.iv_image);
    }

    @Override
    public void onBindView(final Advertising advertising) {
        mTvTitle.setText(advertising.getTitle());
        GlideUtils.loadImageView(itemView.getContext(), advertising.getImage(), mIvImage);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 与其他广告一样，只有登录用户的点击才上报
                if (Utils.isLogin()) {
                    // Success is ignored; a failure is logged and its message shown as a toast.
                    PostsRepository.clickAdvertising().subscribe(new Consumer<ResponseWrapper>() {
                        @Override
                        public void accept(ResponseWrapper responseWrapper) {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogHelper.e("throwable", throwable);
                            ToastUtils.show(throwable.getMessage());
                        }
                    });
                }
                // Runs whether or not the user is logged in, before the report call has answered.
                WebViewActivity.start(itemView.getContext(), advertising.getUrl());
            }
        });
    }
}
