package com.misaren.tomatoaspect.view.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes contents into a QR code bitmap. With a background the result is a poster: the
 * background with the code in its middle, the name and money lines above the code, and the icon
 * in the centre of the code.
 */
public class QREncode {

    /** Shortens a line so that it fits in the given width in pixels, ending it with an ellipsis. */
    private static final class FitFormatter implements Formatter {
        private final TextPaint mPaint;

        FitFormatter(TextPaint paint) {
            mPaint = paint;
        }

        @Override
        public CharSequence format(CharSequence text, int span) {
            return TextUtils.ellipsize(text, mPaint, span, TextUtils.TruncateAt.END);
        }
    }

    private final Builder mBuilder;

    private QREncode(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Returns the code (or the poster), or null when the contents are empty or cannot be encoded.
     */
    public Bitmap encodeAsBitmap() {
        String contents = contents();
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, mBuilder.mMargin);
        // The highest level lets the code still read with the icon covering its centre.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, mBuilder.mSize, mBuilder.mSize, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        Bitmap code = codeBitmap(matrix);
        if (mBuilder.mIcon != null) {
            drawIcon(new Canvas(code), code.getWidth());
        }
        if (mBuilder.mQrBackground == null) {
            return code;
        }
        Bitmap poster = mBuilder.mQrBackground.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(poster);
        float left = (poster.getWidth() - code.getWidth()) / 2f;
        float top = (poster.getHeight() - code.getHeight()) / 2f;
        canvas.drawBitmap(code, left, top, null);
        drawLines(canvas, poster.getWidth(), top);
        return poster;
    }

    /** The text put into the code; a URI or text result is the contents as they are. */
    private String contents() {
        return mBuilder.mContents == null ? null : mBuilder.mContents.trim();
    }

    /**
     * Dark modules take the colour of the quarter of the code they lie in (left top, right top,
     * left bottom, right bottom); light modules are white.
     */
    private Bitmap codeBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] colors = mBuilder.mColors;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int quarter = (x < width / 2 ? 0 : 1) + (y < height / 2 ? 0 : 2);
                pixels[y * width + x] = matrix.get(x, y) ? colors[quarter] : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** The icon takes a fifth of the code's side, on a white square so the code stays readable. */
    private void drawIcon(Canvas canvas, int codeSize) {
        float side = codeSize / 5f;
        float left = (codeSize - side) / 2f;
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        float border = side / 12f;
        canvas.drawRect(left - border, left - border, left + side + border, left + side + border, white);
        canvas.drawBitmap(mBuilder.mIcon, null, new RectF(left, left, left + side, left + side),
                new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /** The name line sits just above the code, the money line above the name. */
    private void drawLines(Canvas canvas, int width, float codeTop) {
        float density = mBuilder.mContext.getResources().getDisplayMetrics().scaledDensity;
        int span = width * 9 / 10;
        float gap = 12 * density;
        float baseline = codeTop - gap;
        if (!TextUtils.isEmpty(mBuilder.mName)) {
            TextPaint paint = linePaint(15, density);
            CharSequence line = new FitFormatter(paint).format(mBuilder.mName, span);
            canvas.drawText(line, 0, line.length(), width / 2f, baseline, paint);
            baseline -= paint.getTextSize() + gap;
        }
        if (!TextUtils.isEmpty(mBuilder.mMoney)) {
            TextPaint paint = linePaint(30, density);
            paint.setFakeBoldText(true);
            CharSequence line = new FitFormatter(paint).format(mBuilder.mMoney, span);
            canvas.drawText(line, 0, line.length(), width / 2f, baseline, paint);
        }
    }

    private static TextPaint linePaint(float sp, float density) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sp * density);
        return paint;
    }

    public static class Builder {
        private final Context mContext;
        private int[] mColors = {Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};
        private Bitmap mQrBackground;
        private int mMargin = 4;
        private ParsedResultType mType = ParsedResultType.TEXT;
        private String mContents;
        private int mSize;
        private String mMoney;
        private String mName;
        private Bitmap mIcon;

        public Builder(Context context) {
            mContext = context;
            mSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                    context.getResources().getDisplayMetrics());
        }

        /** The colours of the code's four quarters: left top, right top, left bottom, right bottom. */
        public Builder setColors(int leftTop, int rightTop, int leftBottom, int rightBottom) {
            mColors = new int[]{leftTop, rightTop, leftBottom, rightBottom};
            return this;
        }

        public Builder setQrBackground(Bitmap qrBackground) {
            mQrBackground = qrBackground;
            return this;
        }

        /** The quiet zone around the code, in modules. */
        public Builder setMargin(int margin) {
            mMargin = margin;
            return this;
        }

        public Builder setParsedResultType(ParsedResultType type) {
            mType = type;
            return this;
        }

        public Builder setContents(String contents) {
            mContents = contents;
            return this;
        }

        /** The side of the code in pixels. */
        public Builder setSize(int size) {
            mSize = size;
            return this;
        }

        public Builder setMoney(String money) {
            mMoney = money;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setIocn(Bitmap icon) {
            mIcon = icon;
            return this;
        }

        public QREncode build() {
            return new QREncode(this);
        }
    }
}
