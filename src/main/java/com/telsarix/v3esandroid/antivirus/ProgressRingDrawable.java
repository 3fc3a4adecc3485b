package com.telsarix.v3esandroid.antivirus;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A ring drawn in the middle of its bounds: a full outline circle and, over it, an arc that covers
 * the progress (0..1) of the ring, starting at the top. ScanActivity animates its "progress",
 * "ringSize", "ringAlpha" and "ringWidth" properties.
 */
public class ProgressRingDrawable extends Drawable {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float progress = 0.0f;
	private float ringSize = -1.0f;
	private int ringWidth;
	private int outlineWidth;
	private int ringAlpha = 255;
	private final int outlineAlpha;

	private ProgressRingDrawable(Builder builder) {
		ringWidth = builder.ringWidth;
		outlineWidth = builder.outlineWidth;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(builder.ringColor);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(builder.outlineColor);
		outlineAlpha = outlinePaint.getAlpha();
	}

	/** The diameter that fills the bounds, less the ring width. */
	public float getInitSize() {
		Rect bounds = getBounds();
		return Math.min(bounds.width(), bounds.height()) - ringWidth;
	}

	public int getRingWidth() {
		return ringWidth;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidateSelf();
	}

	public void setRingSize(float ringSize) {
		this.ringSize = ringSize;
		invalidateSelf();
	}

	public void setRingWidth(int ringWidth) {
		this.ringWidth = ringWidth;
		invalidateSelf();
	}

	/** Values above 255 stay fully opaque, so an animation from 510 holds before it fades. */
	public void setRingAlpha(int alpha) {
		this.ringAlpha = Math.max(0, Math.min(255, alpha));
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float size = ringSize < 0 ? getInitSize() : ringSize;
		float half = size / 2;
		oval.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half,
				bounds.exactCenterX() + half, bounds.exactCenterY() + half);
		if (outlineWidth > 0) {
			outlinePaint.setStrokeWidth(outlineWidth);
			outlinePaint.setAlpha(ringAlpha * outlineAlpha / 255);
			canvas.drawOval(oval, outlinePaint);
		}
		ringPaint.setStrokeWidth(ringWidth);
		ringPaint.setAlpha(ringAlpha);
		canvas.drawArc(oval, -90, 360 * progress, false, ringPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		setRingAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		ringPaint.setColorFilter(colorFilter);
		outlinePaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public static class Builder {
		private int ringWidth;
		private int outlineWidth;
		private int ringColor;
		private int outlineColor;

		public Builder setRingWidth(int ringWidth) {
			this.ringWidth = ringWidth;
			return this;
		}

		public Builder setOutlineWidth(int outlineWidth) {
			this.outlineWidth = outlineWidth;
			return this;
		}

		public Builder setRingColor(int ringColor) {
			this.ringColor = ringColor;
			return this;
		}

		public Builder setOutlineColor(int outlineColor) {
			this.outlineColor = outlineColor;
			return this;
		}

		public ProgressRingDrawable build() {
			return new ProgressRingDrawable(this);
		}
	}
}
