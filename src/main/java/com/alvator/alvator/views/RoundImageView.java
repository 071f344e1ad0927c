/*
 * Draws its drawable clipped to a circle or a rounded rectangle by painting a BitmapShader instead
 * of the drawable itself. Measuring squares circle views and, for rounded ones with an image size
 * set, fits the view to that aspect ratio. Each draw turns the drawable into a bitmap, scales it
 * to cover the view and centres it, then fills a circle (with an optional white ring) or a rounded
 * rect. Type and corner radius are kept across instance-state save and restore.
 */
package com.alvator.alvator.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;

public class RoundImageView extends ImageView {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;
    private static final int DEFAULT_BORDER_RADIUS = 5;
    private static final String KEY_INSTANCE = "state_instance";
    private static final String KEY_TYPE = "state_type";
    private static final String KEY_BORDER_RADIUS = "state_border_radius";

    private Context context;
    /**
     * Image size used only for aspect-ratio measuring; a width of 0 means none was set.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Whether the width or the height was the constraint in the last rounded measure.
     */
    private boolean widthKnown = false;

    private int type;
    private Bitmap bitmap;
    private BitmapShader shader;
    private Paint paint;
    private Matrix matrix;
    private RectF rect;

    /**
     * Set only when measuring in circle mode.
     */
    private int radius;
    private int diameter;

    /**
     * Ring width in dp; 0 draws no ring.
     */
    private int borderWidth = 0;


    private int borderRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.matrix = new Matrix();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // The corner radius is in px, default 5 dp; the type defaults to circle.
        this.borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BORDER_RADIUS, getResources().getDisplayMetrics()));
        this.type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (type == TYPE_CIRCLE) {
            // Example: a measured 200 × 150 gives diameter 150 and radius 75, and the view becomes
            // 150 × 150.
            diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            radius = diameter / 2;
            setMeasuredDimension(diameter, diameter);
        } else {// 处理宽度或高度没有确定的情况
            // The width counts as known whenever its mode is EXACTLY or AT_MOST. Only when it is
            // unspecified does the height decide, and with both unspecified, measuring fails.
            if (widthMode == MeasureSpec.EXACTLY
                    || widthMode == MeasureSpec.AT_MOST) {
                widthKnown = true;
            } else if (heightMode == MeasureSpec.EXACTLY
                    || heightMode == MeasureSpec.AT_MOST) {
                widthKnown = false;
            } else {
                throw new IllegalStateException(
                        "width or height needs to be set to match_parent or a specific dimension");
            }
            if (imageWidth == 0) {// 如果没有设置图片宽高
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                if (widthKnown) {// 已知宽度
                    // Example: width 300 and an image of 400 × 200 give a height of 150; if the
                    // available height is 100, the width becomes 100 × 400 / 200 = 200 and the
                    // height 100.
                    int desireByWidth = widthSize * imageHeight / imageWidth;
                    if (heightSize > 0 && desireByWidth > heightSize) {// 纠正高度
                        widthSize = heightSize * imageWidth / imageHeight;
                        desireByWidth = heightSize;
                    }
                    setMeasuredDimension(widthSize, desireByWidth);
                } else {// 已知高度
                    int paddings = 0;
                    // The grandparent must be a RelativeLayout, or the cast throws; its vertical
                    // padding is taken off the height.
                    if (getParent() != null && getParent().getParent() != null) {
                        paddings += ((RelativeLayout) getParent().getParent()).getPaddingTop();
                        paddings += ((RelativeLayout) getParent().getParent()).getPaddingBottom();
                    }
                    setMeasuredDimension(imageWidth * heightSize / imageHeight, heightSize - paddings);
                }
            }
        }
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }
        bitmap = toBitmap(drawable);
        if (null == bitmap) {
            return;
        }
        // CLAMP repeats the edge pixels wherever the scaled bitmap does not reach.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        if (type == TYPE_CIRCLE) {
            int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Example: diameter 150 and a 300 × 200 bitmap give 150 / 200 = 0.75, so the bitmap
            // becomes 225 × 150 and is shifted left by 37.5 px.
            scale = diameter * 1.0f / bSize;
        } else if (type == TYPE_ROUND) {
            if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                // The larger ratio makes the bitmap cover both sides: a 300 × 150 view and a 200 ×
                // 200 bitmap give 1.5, so the bitmap becomes 300 × 300 and is shifted up by 75 px.
                scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
            }
        }
        matrix.setScale(scale, scale);
        // Halves of the leftover space centre the scaled bitmap in the view.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // The shader is rebuilt on every draw, so a changed drawable or size shows without extra
        // calls.
        updateShader();
        if (type == TYPE_ROUND) {
            // rect is created in onSizeChanged while the type is round, and by setType.
            canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
        } else {
            // The ring width is given in dp: 2 dp at density 2 is 4 px, so an image of radius 75
            // is drawn at 71 px, with the ring stroke centred on that same circle.
            int borderWidthPx = AppUtils.dip2px(context,borderWidth);
            canvas.drawCircle(getWidth()/2, getHeight()/2, radius-borderWidthPx, paint);
            if (borderWidth != 0) {
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setColor(getResources().getColor(R.color.white));
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidthPx);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius - borderWidthPx, borderPaint);
            }
        }
    }

    /**
     * 设置圆形图片的边框宽度
     */
    public void setCircleBroad(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (type == TYPE_ROUND) {
            rect = new RectF(0, 0, w, h);
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        // BitmapDrawable bitmaps are used directly. Other drawables are rendered at their
        // intrinsic size, or at 1 px where they have none (a plain colour, -1).
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Type and radius are wrapped with the parent's state in a Bundle under fixed keys; the
     * restore below unwraps it the same way.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_INSTANCE, super.onSaveInstanceState());
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt(KEY_BORDER_RADIUS, borderRadius);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(KEY_INSTANCE));
            this.type = bundle.getInt(KEY_TYPE);
            this.borderRadius = bundle.getInt(KEY_BORDER_RADIUS);
        } else {
            // A state that is not a Bundle goes to the parent unchanged.
            super.onRestoreInstanceState(state);
        }

    }

    /**
     * Takes dp, stores px, and redraws only when the value changes.
     */
    public void setBorderRadius(int borderRadius) {
        int pxVal = dipToPx(borderRadius);
        if (this.borderRadius != pxVal) {
            this.borderRadius = pxVal;
            this.invalidate();
        }
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            // Any unknown type falls back to circle.
            if (this.type != TYPE_ROUND && this.type != TYPE_CIRCLE) {
                this.type = TYPE_CIRCLE;
            }
            // onSizeChanged does not run again when the size stays the same.
            rect = new RectF(0, 0, getWidth(), getHeight());
            // A new layout is needed because circle mode squares the view.
            requestLayout();
        }
    }

    /**
     * Truncates the converted value toward zero.
     */
    public int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

}
