/*
 * Draws a round player control anchored at a bottom corner as concentric rings: an outer progress
 * track, an arc menu with previous, play and next items, a volume track, and an inner volume
 * button. onMeasure derives a unit size from the smaller side and places each part at a shrinking
 * radius around the corner. onDraw paints two background circles and then asks each part to draw
 * itself. Touches go to the first part that accepts them, and that part keeps the gesture until it
 * ends. The setters change the parts' icons or values and redraw.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.player.R;
import com.nordelor.player.util.Log;

public class PlayerMenu extends View {
	/**
	 * Smaller side minus 10, set in onMeasure; every ring radius is measured down from it. It
	 * stays zero until the first measure.
	 */
	private float scale;
	public boolean touching = false;

	private ProgressTrack progressBar = new ProgressTrack(this);
	private ArcMenu menuBar = new ArcMenu(this);
	private VolumeTrack volumeBar = new VolumeTrack(this);
	private ArcMenu volumeButton = new ArcMenu(this);

	// 1 anchors the menu at the bottom-right corner, 0 at the bottom-left one
	private int showLocation = 1;

	private RectF barBounds = new RectF();

	private Paint paint;

	private int progressColor = 0x7f333333;

	private Drawable indicatorNormal = this.getResources().getDrawable(
			R.drawable.ic_indicator_normal);
	private Drawable indicatorPressed = this.getResources().getDrawable(
			R.drawable.ic_indicator_pressed);

	private Drawable volumeMuteIcon = this.getResources().getDrawable(
			R.drawable.ic_vol_mute);
	private Drawable volumeMinIcon = this.getResources().getDrawable(
			R.drawable.ic_vol_min);
	private Drawable volumeMiddleIcon = this.getResources().getDrawable(
			R.drawable.ic_vol_middle);
	private Drawable volumeMaxIcon = this.getResources().getDrawable(
			R.drawable.ic_vol_max);
	private Drawable playIcon = this.getResources().getDrawable(
			R.drawable.ic_play);
	private Drawable pauseIcon = this.getResources().getDrawable(
			R.drawable.ic_pause);
	private Drawable nextIcon = this.getResources().getDrawable(
			R.drawable.ic_next);
	private Drawable prevIcon = this.getResources().getDrawable(
			R.drawable.ic_prev);

	private Drawable volumeArrowNormal = this.getResources().getDrawable(
			R.drawable.ic_vol_arrow_normal);
	private Drawable volumeArrowPressed = this.getResources().getDrawable(
			R.drawable.ic_vol_arrow_pressed);

	private int volumeLevel = 0;
	/**
	 * 1 means the play item shows the pause icon and 0 the play icon; see setControlFlag.
	 */
	private int controlFlag = 1;

	/**
	 * Side of the square bounds given to the player and volume icons; 60 unless the constructor
	 * lowers it for low or medium density.
	 */
	private int iconSize = 60;
	/**
	 * Defaults that onMeasure replaces once a size is known.
	 */
	private int unitSize = 10;
	private int progressGap = iconSize / 2;
	private int barWidth = 3 * unitSize;
	private int menuBarWidth = 12 * unitSize;
	private int volumeBarWidth = 11 * unitSize;

	/**
	 * The part that captured the current gesture, or null when none has.
	 */
	private OnTouchListener touchListener = null;

	public PlayerMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("MEM", "PlayerMenu constructor");
		Log.d("memory", "playMenu create");
		paint = new Paint();
		paint.setAntiAlias(true);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Only exact low (30) and medium (38) densities change iconSize; every other density keeps
		// 60.
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			iconSize = 30;
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			iconSize = 38;
		}
		// Must run after iconSize is final, because it sizes the icons from it.
		configureParts();
	}

	private void configureParts() {
		Rect rect = new Rect(0, 0, iconSize, iconSize);
		volumeMuteIcon.setBounds(rect);
		volumeMinIcon.setBounds(rect);
		volumeMiddleIcon.setBounds(rect);
		volumeMaxIcon.setBounds(rect);

		playIcon.setBounds(rect);
		pauseIcon.setBounds(rect);
		nextIcon.setBounds(rect);
		prevIcon.setBounds(rect);

		progressBar.setBackgroundColor(0xff3f86f5);
		progressBar.setProgressColor(0xff595959);
		progressBar.setHighlightColor(0xffffcc00);
		progressBar.setIndicators(indicatorNormal, indicatorPressed);

		volumeBar.setTrackColor(0x7f000000);
		volumeBar.setArrowDrawables(volumeArrowNormal, volumeArrowPressed);

		volumeButton.setColors(0x99707070, 0x7f3f86f5);
		volumeButton.setDrawDividers(false);
		// The ids matter: setVolumeLevle looks up item 3 and setControlFlag looks up item 0, so
		// these ids must stay as added.
		volumeButton.addItem(new ArcMenu.ArcItem(3, volumeMuteIcon));
		volumeButton.setSweepAngle(90.0F);

		menuBar.addItem(new ArcMenu.ArcItem(1, prevIcon));
		menuBar.addItem(new ArcMenu.ArcItem(0, playIcon));
		menuBar.addItem(new ArcMenu.ArcItem(2, nextIcon));
		menuBar.setColors(0xffffffff, 0x7f3f86f5);
	}

	public int getControlFlag() {
		return controlFlag;
	}

	public ArcMenu getMenuBar() {
		return menuBar;
	}

	public ProgressTrack getProgressBar() {
		return progressBar;
	}

	public VolumeTrack getVolumeBar() {
		return volumeBar;
	}

	public ArcMenu getVolumeButton() {
		return volumeButton;
	}

	public int getVolumeLevel() {
		return volumeLevel;
	}

	protected void onDraw(Canvas canvas) {
		// Skips drawing until onMeasure has set a non-empty size.
		if (barBounds.width() <= 0 || barBounds.height() <= 0) {
			return;
		}
		float x, y;
		paint.setStyle(Paint.Style.STROKE);
		// A stroke is centred on its radius, so a stroke 2*barWidth wide at radius scale -
		// unitSize - barWidth/2 spreads barWidth to either side of that line.
		paint.setStrokeWidth(barWidth * 2);
		// 1 picks the bottom-right corner as the centre; any other value picks the bottom-left.
		if (showLocation == 1) {
			x = barBounds.right;
			y = barBounds.bottom;
		} else {
			x = barBounds.left;
			y = barBounds.bottom;
		}
		paint.setColor(progressColor);
		canvas.drawCircle(x, y, scale - unitSize - (barWidth / 2), paint);
		paint.setStyle(Paint.Style.FILL);
		// Filled disc behind the inner parts, at the same radius that onMeasure gives menuBar.
		canvas.drawCircle(x, y, scale - unitSize - barWidth - progressGap, paint);

		// Parts are drawn from outer to inner, so the volume button is painted last and sits on
		// top.
		progressBar.draw(canvas);
		menuBar.draw(canvas);
		volumeBar.draw(canvas);
		volumeButton.draw(canvas);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("TEST", "PlayerMenu onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w, h;
		// These give the size just measured, so the parts are placed on this pass.
		w = getMeasuredWidth();
		h = getMeasuredHeight();
		Log.e("TEST", "PlayerMenu onMeasure" + " w:" + w + " h :" + h);
		if (w <= 0 || h <= 0) {
			return;
		}
		// For a 420 by 300 view, scale = 300 - 10 = 290 and unitSize = 290 / 41 = 7, so
		// progressGap and barWidth are 21, menuBarWidth is 84 and volumeBarWidth is 77. A short
		// side under 51px gives unitSize 0 and zero-width rings.
		barBounds.set(0, 0, w, h);
		scale = (barBounds.width() > barBounds.height() ? barBounds.height()
				: barBounds.width());
		scale -= 10;
		unitSize = ((int) scale) / 41;

		progressGap = 3 * unitSize;
		barWidth = unitSize * 3;
		menuBarWidth = unitSize * 12;
		volumeBarWidth = unitSize * 11;

		float x, y;
		if (showLocation != 0) {
			x = barBounds.right;
			y = barBounds.bottom;
		} else {
			x = barBounds.left;
			y = barBounds.bottom;
		}

		// Each radius is the previous one minus the previous part's width, with progressGap taken
		// off once. In the 420 by 300 example the track gets 283, the menu 241, the volume track
		// 157, and the volume button 80 with a width of 80 as well.
		progressBar.layoutTrack(x, y, scale - unitSize, barWidth);
		menuBar.layoutArc(x, y, scale - unitSize - barWidth - progressGap,
				menuBarWidth);
		volumeBar.layoutTrack(x, y, scale - unitSize - barWidth - menuBarWidth
				- progressGap, volumeBarWidth);
		volumeButton.layoutArc(x, y, scale - unitSize - barWidth
				- menuBarWidth - volumeBarWidth - progressGap, scale - unitSize
				- barWidth - menuBarWidth - volumeBarWidth - progressGap);

		// The indicator is 20px larger than the bar width, so it overhangs the track.
		indicatorNormal.setBounds(0, 0, barWidth + 20, barWidth + 20);
		indicatorPressed.setBounds(0, 0, barWidth + 20, barWidth + 20);

		// Arrows are two thirds of the volume track width, 51px in the example; the guard skips
		// sizing when that width is zero on very small views.
		if (volumeBarWidth > 0) {
			volumeArrowNormal.setBounds(0, 0, volumeBarWidth * 2 / 3,
					volumeBarWidth * 2 / 3);
			volumeArrowPressed.setBounds(0, 0, volumeBarWidth * 2 / 3,
					volumeBarWidth * 2 / 3);
		}
	}

	/**
	 * The first part that accepts an event captures the gesture. It then gets every later event
	 * until ACTION_UP or ACTION_CANCEL releases it. Parts are tried outer ring first, and touching
	 * stays true between down and up or cancel.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false; 
			break;
		default :
			break;
		}
		Log.i("PlayerMenu", "onTouchEvent "+event.getAction());

		// A captured part gets every event. Capture ends once it has seen ACTION_UP or
		// ACTION_CANCEL, so the next gesture is hit-tested again. In this branch the return value
		// comes from super, not from the part.
		if (touchListener != null) {
			touchListener.onTouch(this, event);
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				touchListener = null;
			}
			result = super.onTouchEvent(event);
		} else if (progressBar.onTouch(this, event)) {
			touchListener = progressBar;
		} else if (menuBar.onTouch(this, event)) {
			touchListener = menuBar;
		} else if (volumeBar.onTouch(this, event)) {
			touchListener = volumeBar;
		} else if (volumeButton.onTouch(this, event)) {
			touchListener = volumeButton;
		} else {
			result = super.onTouchEvent(event);
		}

		return result;
	}

	/**
	 * Stores any flag, but only 1 and 0 swap the play item's icon and trigger a redraw.
	 */
	public void setControlFlag(int flag) {
		ArcMenu.ArcItem item = menuBar.findItemById(0);
		controlFlag = flag;
		if (flag == 1) {
			item.setDrawable(pauseIcon);
			invalidate();
		} else if (flag == 0) {
			item.setDrawable(playIcon);
			invalidate();
		}
	}

	public void setDownloadValue(int value) {
		// Redraws only when the value changes, so repeated equal updates cost nothing.
		if (value != progressBar.getDownloadValue()) {
			progressBar.setDownloadValue(value);
			invalidate();
		}
	}

	public void setProgressValue(int value) {
		if (value != progressBar.getProgressValue()) {
			progressBar.setProgressValue(value);
			invalidate();
		}
	}

	public void setShowLocation(int position) {
		showLocation = position;
		progressBar.setShowLocation(position);
		menuBar.setShowLocation(position);
		volumeBar.setShowLocation(position);
		volumeButton.setShowLocation(position);
		// The layout is recomputed in onMeasure, which places every part around the new corner.
		requestLayout();
	}

	/**
	 * Levels 0 to 3 pick the mute, min, middle and max icons; any other level keeps the current
	 * icon. It redraws in every case.
	 */
	public void setVolumeLevle(int level) {
		ArcMenu.ArcItem item = volumeButton.findItemById(3);
		switch (level) {
		case 0:
			item.setDrawable(volumeMuteIcon);
			break;
		case 1:
			item.setDrawable(volumeMinIcon);
			break;
		case 2:
			item.setDrawable(volumeMiddleIcon);
			break;
		case 3:
			item.setDrawable(volumeMaxIcon);
			break;
		}
		invalidate();
	}

}
