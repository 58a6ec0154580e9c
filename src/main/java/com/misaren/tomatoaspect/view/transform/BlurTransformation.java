/*
 * Blurs a bitmap Glide has loaded. The image is shrunk by mSampling and copied, when needed, into
 * a mutable ARGB_8888 bitmap. It is then blurred by two box-blur passes through a scratch array,
 * one along rows and one along columns. The returned bitmap keeps the reduced size. equals,
 * hashCode and updateDiskCacheKey all depend on the radius and the sampling.
 */
package com.misaren.tomatoaspect.view.transform;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs: the image is scaled down by sampling, then box-blurred with the
 * given radius (horizontal and vertical passes).
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.misaren.tomatoaspect.view.transform.BlurTransformation";

    private final int mRadius;
    private final int mSampling;

    public BlurTransformation(int radius, int sampling) {
        mRadius = radius;
        mSampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division with a floor of one pixel: a 1080x720 image at sampling 4 becomes
        // 270x180, and a sampling larger than a side makes that side 1.
        int width = Math.max(1, toTransform.getWidth() / mSampling);
        int height = Math.max(1, toTransform.getHeight() / mSampling);
        Bitmap bitmap = Bitmap.createScaledBitmap(toTransform, width, height, true);
        // createScaledBitmap can return the source itself when the size is unchanged, or an
        // immutable bitmap. setPixels below needs a mutable bitmap that is not the input.
        if (!bitmap.isMutable() || bitmap == toTransform) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        // The first pass reads rows (step 1, next row at +width) from pixels into tmp. The second
        // reads columns (step width, next column at +1) from tmp back into pixels, so height is
        // the line length there.
        boxBlur(pixels, tmp, width, height, 1, width);
        boxBlur(tmp, pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within the radius along one direction: lines of
     * length len, count lines, step between pixels of a line, lineStep between lines.
     */
    private void boxBlur(int[] in, int[] out, int len, int count, int step, int lineStep) {
        // The window is capped so it never reaches past a line: radius 5 on a 3-pixel line becomes
        // 2.
        int r = Math.min(mRadius, len - 1);
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            long a = 0, red = 0, green = 0, blue = 0;
            int n = 0;
            // Seeds the window for pixel 0. Only indexes 0 to r exist, so n starts at r + 1, and
            // pixels near an edge are averaged over fewer neighbours.
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < len) {
                    int c = in[base + i * step];
                    a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                    n++;
                }
            }
            for (int i = 0; i < len; i++) {
                // Each channel is averaged on its own. With r = 1, the first and last pixels
                // average 2 values and inner pixels average 3.
                out[base + i * step] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (green / n) << 8 | (int) (blue / n);
                // Slides the window for pixel i + 1: pixel i - r drops out and pixel i + r + 1
                // comes in. Each line therefore costs time in proportion to len, whatever the
                // radius.
                int leave = i - r;
                int enter = i + r + 1;
                if (leave >= 0) {
                    int c = in[base + leave * step];
                    a -= c >>> 24; red -= (c >> 16) & 0xff; green -= (c >> 8) & 0xff; blue -= c & 0xff;
                    n--;
                }
                if (enter < len) {
                    int c = in[base + enter * step];
                    a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                    n++;
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).mRadius == mRadius
                && ((BlurTransformation) o).mSampling == mSampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + mRadius * 1000 + mSampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + mRadius + mSampling).getBytes(Charset.forName("UTF-8")));
    }
}
