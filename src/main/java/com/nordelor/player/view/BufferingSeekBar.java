package com.nordelor.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.player.R;

import java.util.BitSet;

/**
 * Horizontal seek bar of the player that also shows which blocks of an online task are already
 * downloaded. Progress and max are in milliseconds. Dragging reports start, changes (fromUser
 * true) and stop to the BufferingSeekBarListener.
 */
public class BufferingSeekBar extends View {

	public interface BufferingSeekBarListener {
		public void onBufferProgressChanged(BufferingSeekBar seekBar, int progress, boolean fromUser);

		public void onBufferStartTracking(BufferingSeekBar seekBar);

		public void onBufferStopTracking(BufferingSeekBar seekBar);
	}

	private int max = 100;
	private int progress = 0;
	private BitSet bufferBits = new BitSet();
	private int blockNum = 0;

	private Drawable thumb;
	private int thumbOffset;
	private final float barHeight;
	private final float thumbRadius;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bufferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private BufferingSeekBarListener listener;
	private boolean tracking = false;

	public BufferingSeekBar(Context context) {
		this(context, null);
	}

	public BufferingSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		barHeight = 4 * density;
		thumbRadius = 8 * density;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
		max = a.getInt(R.styleable.ProgressBar_max, max);
		progress = a.getInt(R.styleable.ProgressBar_progress, progress);
		thumb = a.getDrawable(R.styleable.ProgressBar_thumb);
		a.recycle();
		a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar);
		thumbOffset = a.getDimensionPixelOffset(R.styleable.SeekBar_thumbOffset,
				thumb != null ? thumb.getIntrinsicWidth() / 2 : (int) thumbRadius);
		a.recycle();

		trackPaint.setColor(0xff595959);
		bufferPaint.setColor(0xff9cc2fa);
		progressPaint.setColor(0xff3f86f5);
		thumbPaint.setColor(0xffffffff);
		setFocusable(true);
	}

	public void setOnSeekBarChangeListener(BufferingSeekBarListener l) {
		listener = l;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Programmatic change: the listener hears it with fromUser false.
	 */
	public void setProgress(int value) {
		updateProgress(value, false);
	}

	public int getMax() {
		return max;
	}

	public void setMax(int value) {
		max = value < 0 ? 0 : value;
		if (progress > max) {
			progress = max;
		}
		invalidate();
	}

	/**
	 * Sets the progress (clamped to 0..max) and tells the listener.
	 */
	public void updateProgress(int value, boolean fromUser) {
		if (value < 0) {
			value = 0;
		} else if (value > max) {
			value = max;
		}
		progress = value;
		invalidate();
		if (listener != null) {
			listener.onBufferProgressChanged(this, progress, fromUser);
		}
	}

	/**
	 * bits holds one bit per downloaded block of the task; blockNum is the number of blocks.
	 */
	public void setBufferBits(BitSet bits, int blockNum) {
		bufferBits = bits != null ? (BitSet) bits.clone() : new BitSet();
		this.blockNum = blockNum;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int thumbHeight = thumb != null ? thumb.getIntrinsicHeight() : (int) (thumbRadius * 2);
		int desiredHeight = Math.max(thumbHeight, (int) barHeight) + getPaddingTop() + getPaddingBottom();
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
	}

	private float trackLeft() {
		return getPaddingLeft() + thumbOffset;
	}

	private float trackRight() {
		return getWidth() - getPaddingRight() - thumbOffset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = trackLeft();
		float right = trackRight();
		if (right <= left) {
			return;
		}
		float width = right - left;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float top = cy - barHeight / 2;
		float bottom = cy + barHeight / 2;

		canvas.drawRect(left, top, right, bottom, trackPaint);

		if (blockNum > 0) {
			int i = bufferBits.nextSetBit(0);
			while (i >= 0 && i < blockNum) {
				int end = bufferBits.nextClearBit(i);
				if (end > blockNum) {
					end = blockNum;
				}
				canvas.drawRect(left + width * i / blockNum, top, left + width * end / blockNum, bottom, bufferPaint);
				i = bufferBits.nextSetBit(end);
			}
		}

		float x = left + (max > 0 ? width * progress / max : 0);
		canvas.drawRect(left, top, x, bottom, progressPaint);

		if (thumb != null) {
			int tw = thumb.getIntrinsicWidth();
			int th = thumb.getIntrinsicHeight();
			thumb.setBounds((int) (x - tw / 2f), (int) (cy - th / 2f), (int) (x + tw / 2f), (int) (cy + th / 2f));
			thumb.setState(tracking ? PRESSED_ENABLED_STATE_SET : ENABLED_STATE_SET);
			thumb.draw(canvas);
		} else {
			canvas.drawCircle(x, cy, tracking ? thumbRadius * 1.25f : thumbRadius, thumbPaint);
		}
	}

	private void trackTouch(MotionEvent event) {
		float left = trackLeft();
		float width = trackRight() - left;
		if (width <= 0) {
			return;
		}
		float ratio = (event.getX() - left) / width;
		if (ratio < 0) {
			ratio = 0;
		} else if (ratio > 1) {
			ratio = 1;
		}
		updateProgress((int) (ratio * max), true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			tracking = true;
			if (listener != null) {
				listener.onBufferStartTracking(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (tracking) {
				trackTouch(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tracking) {
				trackTouch(event);
				tracking = false;
				if (listener != null) {
					listener.onBufferStopTracking(this);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (tracking) {
				tracking = false;
				if (listener != null) {
					listener.onBufferStopTracking(this);
				}
				invalidate();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
