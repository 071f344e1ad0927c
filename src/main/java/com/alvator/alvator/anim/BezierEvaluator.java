/*
 * Evaluates a quadratic Bezier curve between two PointF values through one fixed control point, so
 * a value animator can move something along a curved path.
 */
package com.alvator.alvator.anim;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private PointF controlPoint;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF controlPoint) {
        this.controlPoint = controlPoint;
    }

    public PointF interpolate(float t, PointF start, PointF end) {
        PointF point = new PointF();
        // Uses the weights (1-t)², 2t(1-t) and t². For start (0,0), control (1,2), end (2,0) at
        // t=0.5, x=0.25·0+0.5·1+0.25·2=1 and y=0.5·2=1, giving (1,1).
        point.x = (1 - t) * (1 - t) * start.x + 2 * t * (1 - t) * controlPoint.x + t * t * end.x;
        point.y = (1 - t) * (1 - t) * start.y + 2 * t * (1 - t) * controlPoint.y + t * t * end.y;
        return point;
    }
}
