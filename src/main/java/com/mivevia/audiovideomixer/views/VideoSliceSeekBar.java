/*
 * Draws a track with two thumbs marking a slice [left, right] of the range [0, maxValue], and an
 * optional vertical marker at the playback position. On ACTION_DOWN the thumb nearer the touch is
 * selected, ACTION_MOVE sets it while keeping at least progressMinDiff between the thumbs, and UP
 * or CANCEL releases it. A change to max, left or right, whether from code or from touch, redraws
 * the bar and reports both values to the listener; the playback marker only redraws. Values map
 * linearly to x between thumb centres placed thumbRadius from each edge.
 */
package com.mivevia.audiovideomixer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that mark a slice of [0, max], and a marker of where playback is
 *
 */
public class VideoSliceSeekBar extends View {

	private static final int SELECT_THUMB_NONE = 0;
	public static final int SELECT_THUMB_LEFT = 1;
	private static final int SELECT_THUMB_RIGHT = 2;

	public interface OnSliceChangeListener {
		void onSliceChanged(int startValue, int endValue);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 10 dp in pixels, e.g. 20 px at density 2; it also insets both ends of the track so the
	 * thumbs stay fully inside the view.
	 */
	private final float thumbRadius;
	private int maxValue = 100;
	private int progressMinDiff;
	private int leftProgress;
	private int rightProgress = 100;
	/**
	 * -1 hides the marker; onDraw draws it only for values of zero or more.
	 */
	private int playbackPosition = -1;
	private int selectedThumb = SELECT_THUMB_NONE;
	/**
	 * While true, every touch is declined so the slice cannot be dragged.
	 */
	private boolean sliceBlocked;
	private OnSliceChangeListener listener;

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
	}

	public void setSeekBarChangeListener(OnSliceChangeListener listener) {
		this.listener = listener;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		notifySliceChanged();
	}

	public void setLeftProgress(int leftProgress) {
		this.leftProgress = leftProgress;
		notifySliceChanged();
	}

	public void setRightProgress(int rightProgress) {
		this.rightProgress = rightProgress;
		notifySliceChanged();
	}

	public void setProgressMinDiff(int progressMinDiff) {
		this.progressMinDiff = progressMinDiff;
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	public int getRightProgress() {
		return rightProgress;
	}

	public int getSelectedThumb() {
		return selectedThumb;
	}

	public void setSliceBlocked(boolean sliceBlocked) {
		this.sliceBlocked = sliceBlocked;
	}

	public void setPlaybackPosition(int playbackPosition) {
		this.playbackPosition = playbackPosition;
		invalidate();
	}

	public void refresh() {
		invalidate();
	}

	private float toX(int value) {
		// Worked example: width 220 px, radius 10, max 2000 and value 1000 give 10 + 200 * 1000 /
		// 2000 = 110. Math.max keeps a max of 0 from dividing by zero.
		return thumbRadius + (getWidth() - 2 * thumbRadius) * value / Math.max(maxValue, 1);
	}

	private int toValue(float x) {
		float fraction = (x - thumbRadius) / Math.max(getWidth() - 2 * thumbRadius, 1);
		// The fraction is clamped to [0, 1], so touches past either end give 0 or maxValue; with
		// the same 220 px width, x = 60 gives (60 - 10) / 200 = 0.25, i.e. 500 of 2000.
		return Math.round(Math.max(0, Math.min(1, fraction)) * maxValue);
	}

	private void notifySliceChanged() {
		invalidate();
		if (listener != null) {
			listener.onSliceChanged(leftProgress, rightProgress);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sliceBlocked) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float toLeft = Math.abs(event.getX() - toX(leftProgress));
				float toRight = Math.abs(event.getX() - toX(rightProgress));
				// Ties go to the left thumb, so when both thumbs share a value the left one is
				// picked, and the clamp below then lets it move only leftward.
				selectedThumb = toLeft <= toRight ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
				return true;
			case MotionEvent.ACTION_MOVE:
				int value = toValue(event.getX());
				if (selectedThumb == SELECT_THUMB_LEFT) {
					// The left thumb never passes rightProgress - progressMinDiff; with right at
					// 1000 and a min diff of 0, left stops at 1000.
					leftProgress = Math.min(value, rightProgress - progressMinDiff);
				} else if (selectedThumb == SELECT_THUMB_RIGHT) {
					rightProgress = Math.max(value, leftProgress + progressMinDiff);
				}
				// Reports on every move event, even when the value did not change.
				notifySliceChanged();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Further moves are ignored until another ACTION_DOWN selects a thumb.
				selectedThumb = SELECT_THUMB_NONE;
				return true;
			default:
				return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 2);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(Color.rgb(255, 152, 0));
		canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
		canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
		canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
		if (playbackPosition >= 0) {
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(toX(playbackPosition), 0, toX(playbackPosition), getHeight(), paint);
		}
	}
}
