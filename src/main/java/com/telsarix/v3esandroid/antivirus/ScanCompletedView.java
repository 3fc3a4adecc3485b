/*
 * Draws a circle that grows from a given point until it fills the view, then calls a listener.
 * startAnimation picks the colour and sets the frame count to 30. A handler counts the frames down
 * every 15 ms and redraws each time, and 1200 ms after the last frame it calls
 * onAnimationFinished. The radius grows from zero to the view's diagonal, which onSizeChanged
 * computes.
 */
package com.telsarix.v3esandroid.antivirus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.telsarix.v3osandroid.R;

import java.lang.ref.WeakReference;

public class ScanCompletedView extends View {

	public interface CompletionListener {
		void onAnimationFinished();
	}

	private Context context = null;
	private Paint paint = null;
	private Rect bounds = null;
	private float maxRadius = 0;
	private int centerX;
	private int centerY;
	/**
	 * Frames left to draw; it is -1 before startAnimation, so onDraw draws nothing until then.
	 */
	private int frame = -1;

	private static final int MSG_ANIMATE = 1000;
	private static final int MSG_FINISH = 1001;

	private static final int FRAME_DELAY_MS = 15;
	private static final int MAX_FRAMES = 30;
	private static final int FINISH_DELAY_MS = 1200;

	private WeakViewHandler handler = null;
	private CompletionListener listener = null;

	public ScanCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.handler = new WeakViewHandler(this);
		this.context = context;
		this.paint = new Paint();
		this.bounds = new Rect();
	}

	/**
	 * Holds the view weakly so queued messages do not keep a detached view alive; messages that
	 * arrive after the view is collected are dropped.
	 */
	private static class WeakViewHandler extends Handler {
		private final WeakReference<ScanCompletedView> viewRef;
		public WeakViewHandler(ScanCompletedView view) {
			this.viewRef = new WeakReference<ScanCompletedView>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			ScanCompletedView view = this.viewRef.get();
			if (view != null) {
				view.handleAnimationMessage(msg);
			}
		}
	}

	private void handleAnimationMessage(Message msg) {
		switch ( msg.what ) {
			case MSG_ANIMATE : {
				// Starting from 30, the count reaches 0 after about 30 messages sent 15 ms apart,
				// roughly 450 ms; the message that finds 0 schedules the finish instead of another
				// frame.
				if ( this.frame > 0 ) {
					--this.frame;
					this.handler.sendEmptyMessageDelayed(MSG_ANIMATE, FRAME_DELAY_MS);
				} else {
					this.handler.sendEmptyMessageDelayed(MSG_FINISH, FINISH_DELAY_MS);
				}
				this.invalidate();
			}
			break;
			case MSG_FINISH : {
				// The listener must be set through setListener before this message arrives.
				this.listener.onAnimationFinished();
			}
			break;
		}
	}

	public void startAnimation(int infectedCnt, int posX, int posY) {

		this.centerX = posX;
		this.centerY = posY;

		int  color;
		// Colour O is used when any infection was found, and colour B otherwise.
		if (infectedCnt > 0) {
			color  = androidx.core.content.ContextCompat.getColor(this.context, R.color.O);
		} else {
			color = androidx.core.content.ContextCompat.getColor(this.context, R.color.B);
		}
		this.paint.setColor(color);
		this.frame = MAX_FRAMES;
		this.handler.sendEmptyMessage(MSG_ANIMATE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if ( this.bounds == null || this.paint == null ) return;
		if ( this.frame < 0 ) return; //대상없음

		// The radius rises linearly as frame falls: frame 30 gives 0, frame 15 gives half of
		// maxRadius and frame 0 gives the full diagonal.
		float drawRadius = this.maxRadius - ( (float)this.frame * this.maxRadius / (float)MAX_FRAMES );
		canvas.drawCircle(this.centerX, this.centerY, drawRadius, this.paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//wrap_content 기본 크기 160
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int wsize = 0;
		switch ( widthMode ) {
			// The 160 is in raw pixels and is used whatever limit the parent passes.
			case MeasureSpec.AT_MOST : wsize = 160; break;
			case MeasureSpec.UNSPECIFIED : wsize = widthMeasureSpec; break;
			case MeasureSpec.EXACTLY : wsize = MeasureSpec.getSize(widthMeasureSpec); break;
		}
		int hsize = 0;
		switch ( heightMode ) {
			case MeasureSpec.AT_MOST : hsize = 160; break;
			case MeasureSpec.UNSPECIFIED : hsize = heightMeasureSpec; break;
			case MeasureSpec.EXACTLY : hsize = MeasureSpec.getSize(heightMeasureSpec); break;
		}
		setMeasuredDimension(wsize, hsize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.bounds.set(0, 0, w, h);
		// No point inside the view is farther from any corner than the diagonal, so at full size
		// the circle covers the whole view wherever the centre is; a 160x160 view gives about
		// 226.3.
		this.maxRadius = (float)Math.sqrt((w*w)+(h*h));
		this.invalidate();
	}

	public void setListener(CompletionListener listener) {
		this.listener = listener;
	}

}
