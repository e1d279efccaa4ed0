/*
 * Rebuilds a rounded-rectangle path over the whole view on every draw, clips to it, draws the
 * image, then restores the canvas.
 */
package com.garralio.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that draws its image clipped to a rectangle with 10dp round corners. */
public class XCRoundRectImageView extends ImageView {

	private final Path path = new Path();
	private final float radius;

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is fixed at construction as 10dp in pixels, e.g. 30px at density 3.
		radius = 10 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		// Restoring drops the clip, so later drawing on this canvas is not cut to the rounded
		// shape.
		canvas.restore();
	}
}
