/*
 * Draws one full-window black rectangle whose transparency comes from the shared static paint.
 * HUD.setAlpha recolours that paint and invalidates this view, so the next onDraw repaints the
 * rectangle at the new opacity.
 */
package com.labs.quantative.screenfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

final class FilterView extends ViewGroup {
    /**
     * Static and recreated by each constructor call, so the newest FilterView sets its colour;
     * HUD.setAlpha changes it directly.
     */
    static Paint paint;
    private Integer height;
    private Integer width;

    public FilterView(Context context) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size seeds the rectangle until onSizeChanged reports the view's real size.
        wm.getDefaultDisplay().getMetrics(metrics);
        this.width = metrics.widthPixels;
        this.height = metrics.heightPixels;
        paint = new Paint();
        paint.setARGB(HUD.alpha, 0, 0, 0);
        // ViewGroup skips onDraw by default; without this the rectangle would never be painted.
        setWillNotDraw(false);
    }

    /**
     * There are no children, so layout has nothing to place.
     */
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        this.width = w;
        this.height = h;
    }

    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0.0f, 0.0f, this.width, this.height, paint);
    }
}
