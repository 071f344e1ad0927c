/*
 * Stand-in for android-gif-drawable's GifDrawable: a plain drawable wrapping the drawable that a
 * resource resolves to (a GIF's first frame as the platform decodes it), with start()/stop() kept
 * as a running flag. No GIF decoding: the library's native decoder can't load on this JVM.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class GifDrawable extends Drawable implements Animatable, Drawable.Callback {
    private final Drawable frame;
    private boolean running;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException {
        frame = res.getDrawable(id, null);
        frame.setCallback(this);
    }

    @Override
    public void start() {
        running = true;
        if (frame instanceof Animatable) ((Animatable) frame).start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        if (frame instanceof Animatable) ((Animatable) frame).stop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        frame.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        frame.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        frame.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        frame.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return frame.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
