/*
 * Image view that paints an extra overlay drawable on top of its own image, but only while a
 * finger is down and the view is enabled. The overlay comes from the first QImageButton styleable
 * attribute. Touch events set the pressed flag and invalidate, onMeasure stretches the overlay
 * over the whole view, and onDraw decides whether to paint it. Disabling the view also dims it.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nordelor.player.R;

public class QImageView extends ImageView {
	/**
	 * Pressed state;
	 */
	private boolean pressed;

	private Drawable drawable;

	public QImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.QImageButton);
		// A default of 0 means no overlay was set; drawable then stays null, and onDraw and
		// onMeasure skip it.
		int drawableId = a.getResourceId(0, 0);
		if (drawableId != 0) {
			drawable = getResources().getDrawable(drawableId);
		}
		a.recycle();

		setPadding(10, 10, 10, 10);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawable != null) {
			if (isEnabled() == true) {
				if (pressed) {
					drawable.draw(canvas);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The bounds are refreshed on each measure pass; without this the overlay keeps empty
		// bounds and shows nothing.
		if(drawable!=null)
			drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			pressed = true;
			invalidate();
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			pressed = false;
			invalidate();
			break;
		}
		case MotionEvent.ACTION_UP: {
			pressed = false;
			invalidate();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			return super.onTouchEvent(event);
		}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			setAlpha(0xFF);
		} else {
			// 0x55 out of 0xFF gives about one third opacity.
			setAlpha(0x55);
		}
	}
}
