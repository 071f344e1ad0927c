package com.alvator.alvator.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales an image down, keeping its proportions, so that it fits the target size; a smaller image
 * is left as it is. The id carries the path, so each image caches under its own key.
 */
public class JpegDownsample extends BitmapTransformation {
    private final String path;

    public JpegDownsample(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        float scale = Math.min((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
        if (scale >= 1f || scale <= 0f) {
            return toTransform;
        }
        int width = Math.max(1, Math.round(toTransform.getWidth() * scale));
        int height = Math.max(1, Math.round(toTransform.getHeight() * scale));
        return Bitmap.createScaledBitmap(toTransform, width, height, true);
    }

    @Override
    public String getId() {
        return "JpegDownsample:" + path;
    }
}
