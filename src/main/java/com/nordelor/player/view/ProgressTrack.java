package com.nordelor.player.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.player.util.TaskBitInfor;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Quarter ring of the single-hand menu that shows and seeks the play position. Progress runs
 * clockwise from the start of the arc (the bottom end) to its top end; downloaded blocks of an
 * online task are marked on the ring, and the indicator drawable sits at the current position.
 */
public class ProgressTrack extends ArcTouchListener {

	public interface ProgressListener {
		public void onProgressPress(ProgressTrack track);

		public void onProgressRelease(ProgressTrack track);

		public void onProgressChanged(ProgressTrack track, int progress);
	}

	private int backgroundColor = 0x7f000000;
	private int progressColor = 0x7f3f86f5;
	private int highlightColor = 0xffffcc00;
	private Drawable indicatorNormal;
	private Drawable indicatorPressed;

	private int max = 100;
	private int progress = 0;
	private int downloadValue = 0;
	private String durationText;
	private BitSet bufferBits;
	private int blockNum = 0;

	private boolean pressed = false;
	private final List<ProgressListener> listeners = new ArrayList<ProgressListener>();
	private final Path drawPath = new Path();
	private final PointF thumbPoint = new PointF();
	private final PointF textPoint = new PointF();

	public ProgressTrack(View hostView) {
		super(hostView);
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setProgressColor(int color) {
		progressColor = color;
	}

	/** Colour of the downloaded blocks. */
	public void setHighlightColor(int color) {
		highlightColor = color;
	}

	public void setIndicators(Drawable normal, Drawable pressed) {
		indicatorNormal = normal;
		indicatorPressed = pressed;
	}

	/**
	 * Centre (cx, cy) is the menu corner; the ring is width wide and its outer edge lies at
	 * outerRadius. The arc takes the current direction.
	 */
	public void layoutTrack(float cx, float cy, float outerRadius, float width) {
		centerX = cx;
		centerY = cy;
		strokeWidth = width;
		radius = outerRadius - width / 2;
		arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		arcPath.reset();
		arcPath.addArc(arcRect, startAngle + firstAngle(), sweepAngle);
	}

	private float firstAngle() {
		return (90 - sweepAngle) / 2;
	}

	private float angleOf(float value) {
		if (max <= 0) {
			return firstAngle();
		}
		if (value > max) {
			value = max;
		}
		if (value < 0) {
			value = 0;
		}
		return firstAngle() + sweepAngle * value / max;
	}

	public void draw(Canvas c) {
		if (radius <= 0) {
			return;
		}
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(backgroundColor);
		c.drawPath(arcPath, paint);

		paint.setColor(highlightColor);
		if (bufferBits != null && blockNum > 0) {
			int i = bufferBits.nextSetBit(0);
			while (i >= 0 && i < blockNum) {
				int end = bufferBits.nextClearBit(i);
				if (end > blockNum) {
					end = blockNum;
				}
				drawArc(c, firstAngle() + sweepAngle * i / blockNum, sweepAngle * (end - i) / blockNum);
				i = bufferBits.nextSetBit(end);
			}
		} else if (downloadValue > 0) {
			drawArc(c, firstAngle(), angleOf(downloadValue) - firstAngle());
		}

		paint.setColor(progressColor);
		float angle = angleOf(progress);
		drawArc(c, firstAngle(), angle - firstAngle());

		if (durationText != null) {
			GeometryUtil.computePoint(centerX, centerY, radius, firstAngle() + sweepAngle, textPoint, direction);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xffffffff);
			paint.setTextSize(Math.max(10, strokeWidth * 0.6f));
			paint.setTextAlign(Paint.Align.CENTER);
			c.drawText(durationText, textPoint.x, textPoint.y + paint.getTextSize() / 3, paint);
		}

		Drawable indicator = pressed && indicatorPressed != null ? indicatorPressed : indicatorNormal;
		if (indicator != null) {
			GeometryUtil.computePoint(centerX, centerY, radius, angle, thumbPoint, direction);
			c.save();
			c.translate(thumbPoint.x - indicator.getBounds().width() / 2,
					thumbPoint.y - indicator.getBounds().height() / 2);
			indicator.draw(c);
			c.restore();
		}
	}

	private void drawArc(Canvas c, float from, float sweep) {
		if (sweep <= 0) {
			return;
		}
		drawPath.reset();
		drawPath.addArc(arcRect, startAngle + from, sweep);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		c.drawPath(drawPath, paint);
	}

	/**
	 * Angle of (x, y) in the GeometryUtil sense for the current direction.
	 */
	private float touchAngle(float x, float y) {
		double a;
		if (direction == 0) {
			a = Math.atan2(x - centerX, centerY - y);
		} else {
			a = Math.atan2(centerY - y, centerX - x);
		}
		return (float) Math.toDegrees(a);
	}

	private void trackTo(float x, float y) {
		float fraction = (touchAngle(x, y) - firstAngle()) / sweepAngle;
		if (fraction < 0) {
			fraction = 0;
		} else if (fraction > 1) {
			fraction = 1;
		}
		progress = (int) (fraction * max);
	}

	/**
	 * A gesture starting on the ring (its width plus a margin for the indicator) is taken: the
	 * position follows the finger and the listeners hear press, changes and release.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			float dist = GeometryUtil.distance(x, y, centerX, centerY);
			float slack = strokeWidth / 2 + 10;
			float angle = touchAngle(x, y);
			if (radius <= 0 || Math.abs(dist - radius) > slack || angle < -5 || angle > 95) {
				return false;
			}
			pressed = true;
			trackTo(x, y);
			for (ProgressListener l : listeners) {
				l.onProgressPress(this);
			}
			for (ProgressListener l : listeners) {
				l.onProgressChanged(this, progress);
			}
			hostView.invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pressed) {
				return false;
			}
			trackTo(x, y);
			for (ProgressListener l : listeners) {
				l.onProgressChanged(this, progress);
			}
			hostView.invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pressed) {
				return false;
			}
			pressed = false;
			for (ProgressListener l : listeners) {
				l.onProgressRelease(this);
			}
			hostView.invalidate();
			return true;
		default:
			return false;
		}
	}

	public void addProgressListener(ProgressListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Position of the indicator in the host view's coordinates.
	 */
	public void getThumbOffset(PointF out) {
		GeometryUtil.computePoint(centerX, centerY, radius, angleOf(progress), out, direction);
	}

	public int getDownloadValue() {
		return downloadValue;
	}

	/** Downloaded up to this value (same scale as progress), used when no block map is known. */
	public void setDownloadValue(int value) {
		downloadValue = value;
	}

	public int getProgressValue() {
		return progress;
	}

	public void setProgressValue(int value) {
		setProgress(value);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int value) {
		if (value < 0) {
			value = 0;
		} else if (value > max) {
			value = max;
		}
		progress = value;
		hostView.invalidate();
	}

	public int getMax() {
		return max;
	}

	public void setMax(int value) {
		max = value < 0 ? 0 : value;
		if (progress > max) {
			progress = max;
		}
		hostView.invalidate();
	}

	public void setDurationText(String text) {
		durationText = text;
		hostView.invalidate();
	}

	public void setBufferInfo(TaskBitInfor info) {
		if (info == null) {
			bufferBits = null;
			blockNum = 0;
		} else {
			bufferBits = info.szBitField != null ? (BitSet) info.szBitField.clone() : null;
			blockNum = info.blockNum;
		}
		hostView.invalidate();
	}
}
