/*
 * Loads images into ImageViews through Glide. Each helper builds a RequestOptions with placeholder
 * and error drawables, then starts a request tied to the lifecycle of the Context passed in. The
 * helpers differ in source and processing: one prefixes the path with the image server base, one
 * forces GIF decoding, one crops to a circle with caching off, and one applies a blur
 * transformation. Every call is fire-and-forget, and Glide does the loading and the swap into the
 * view.
 */
package com.misaren.tomatoaspect.utils.app;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.data.Constants;
import com.misaren.tomatoaspect.view.transform.BlurTransformation;

public class GlideUtils {

    /**
     * 加载普通图片  默认的占位图
     *
     * @param mContext   上下文  activityFragment
     * @param path       路径
     * @param mImageView imageView
     */
    public static void loadImageView(Context mContext, String path, ImageView mImageView) {
        // The same drawable serves as placeholder and error image, so a failed load looks the same
        // as one still in progress.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder);
        // The path is appended to Constants.SERVICE_IMAGE, so callers pass a path relative to that
        // base, not a full URL. The other helpers load the path exactly as given.
        Glide.with(mContext)
                .load(Constants.SERVICE_IMAGE + path)
                .apply(options)
                .into(mImageView);
    }

    //占位图 gif  视频第一帧
    public static void loadImageViewVideo(Context mContext, String path, ImageView mImageView) {
        // No base prefix is added here, so the caller must supply a complete URL or local source.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder);
        Glide.with(mContext)
                .load(path)
                .apply(options)
                .into(mImageView);
    }

    public static void loadImageViewGif(Context mContext, String path, ImageView mImageView) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder);
        // asGif() makes Glide decode the source as an animated GIF. A source that is not a GIF
        // fails and shows the error drawable instead.
        Glide.with(mContext)
                .asGif()
                .load(path)
                .apply(options)
                .into(mImageView);
    }

    /**
     * 裁剪圆形加载
     *
     * @param mContext   上下文
     * @param path       路径
     * @param mImageView imageView
     */
    public static void cropCircleLoadImageView(Context mContext, String path, ImageView mImageView) {
        // Memory and disk caches are both skipped, so a new image saved at the same path is
        // fetched again instead of a stale copy being shown. circleCrop is applied to the decoded
        // bitmap before display.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_def_user)
                .error(R.drawable.ic_def_user)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop();
        Glide.with(mContext)
                .load(path)
                .apply(options)
                .into(mImageView);

    }

    /**
     * 虚化
     */
    public static void blurTransImageView(Context mContext, String path, ImageView mImageView) {
        // transform() makes BlurTransformation the request's transformation; the placeholder and
        // error drawables are shown without it.
        RequestOptions options = new RequestOptions().
                placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .transform(new BlurTransformation(70, 12));
        Glide.with(mContext)
                .load(path)
                .apply(options)
                .into(mImageView);
    }

}
