/*
 * Compresses an image file when subscribed and writes the result to a file in the app cache
 * directory. compress and putGear set up a LubanBuilder, and asObservable runs the work. A
 * bounds-only decode picks a power-of-two sample size. The downsampled bitmap is then encoded at a
 * quality set by the gear, lowered while the output is larger than maxSize, and saved under a
 * time-based name.
 */
package com.misaren.tomatoaspect.utils.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * 图片压缩：缩小到长边不超过上限，再按档次的质量（及 maxSize，单位 KB）压成 JPEG，写到缓存目录
 */
public class Luban {

    public static final int THIRD_GEAR = 3;

    private static final String CACHE_DIR = "luban_disk_cache";
    /**
     * Side limit in pixels, used when the builder gives no positive width or height.
     */
    private static final int DEFAULT_MAX_SIDE = 1280;

    private final File mFile;
    private final LubanBuilder mBuilder;

    private Luban(File cacheDir, File file) {
        mBuilder = new LubanBuilder(cacheDir);
        mFile = file;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(new File(context.getCacheDir(), CACHE_DIR), file);
    }

    /**
     * 压缩档次：THIRD_GEAR 压得更狠（质量 60），其它档次质量 85
     */
    public Luban putGear(int gear) {
        mBuilder.gear = gear;
        return this;
    }

    public Observable<File> asObservable() {
        // fromCallable runs compress at each subscription on the subscriber's scheduler; an
        // IOException reaches onError.
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws IOException {
                return compress();
            }
        });
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled, and no pixels are
        // loaded.
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        int maxWidth = mBuilder.maxWidth > 0 ? mBuilder.maxWidth : DEFAULT_MAX_SIDE;
        int maxHeight = mBuilder.maxHeight > 0 ? mBuilder.maxHeight : DEFAULT_MAX_SIDE;
        int sample = 1;
        // For a 4000x3000 image and a limit of 1280: 2000 is at least 1280, so sample becomes 2.
        // Then 1000 and 750 are both below the limit, so decoding gives about 2000x1500, which can
        // still be larger than the limit.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + mFile);
        }

        int quality = mBuilder.gear == THIRD_GEAR ? 60 : 85;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(mBuilder.compressFormat, quality, stream);
        // With maxSize 0 or less, the first encoding is kept. Otherwise quality drops by 10 at a
        // time until the size in whole KB fits, going from 85 down to 5 at most, or from 60 down
        // to 10.
        while (mBuilder.maxSize > 0 && stream.size() / 1024 > mBuilder.maxSize && quality > 10) {
            quality -= 10;
            stream.reset();
            bitmap.compress(mBuilder.compressFormat, quality, stream);
        }
        // The encoded bytes are already in the stream, so the bitmap's memory is released before
        // the file write.
        bitmap.recycle();

        if (!mBuilder.cacheDir.exists() && !mBuilder.cacheDir.mkdirs()) {
            throw new IOException("cannot create " + mBuilder.cacheDir);
        }
        File out = new File(mBuilder.cacheDir, System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            stream.writeTo(fos);
        } finally {
            // Closing in finally releases the file even when the write fails.
            fos.close();
        }
        return out;
    }
}
