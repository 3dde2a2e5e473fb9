/*
 * Extends EditText so that a tap on its right compound drawable acts as a click and is reported to
 * a listener. The right drawable is tracked through setCompoundDrawables. Hiding it zeros its
 * bounds; showing it restores the bounds recorded from the first right drawable. setRightDrawable,
 * hideRightDrawable and showRightDrawable need a right drawable to be set first.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.nordelor.player.util.Log;

public class QEditText extends EditText {
	
	private Rect originalBounds;
	private Drawable rightDrawable;
	private boolean touchedDrawable;
	private View.OnClickListener rightDrawableClickListener;
	
	public QEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private boolean isInsideRightDrawable(Rect bounds, MotionEvent event) {
		Log.d("COOL_VIP", "rect:" + bounds.toShortString() + " x:" + event.getX() + " y:" + event.getY());
		// The hit area is a strip at the right edge as wide as the drawable, over the full height,
		// and ignores padding. At width 400 with a 48px drawable, x must lie between 352 and 400.
		// Zero bounds make the strip empty, so a hidden drawable never registers a tap.
		if (event.getX() > getWidth() - bounds.width() && event.getX() < getWidth()
				&& event.getY() < getHeight() && event.getY() > 0)
			return true;
		return false;
	}
	
	public void hideRightDrawable() {
		rightDrawable.setBounds(0, 0, 0, 0);
		this.setCompoundDrawables(null, null, rightDrawable, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean  ret = true;
		// Without a right drawable the view behaves as a plain EditText.
		Rect bounds = rightDrawable == null ? null : rightDrawable.getBounds();
		if (bounds == null)
			return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchedDrawable = isInsideRightDrawable(bounds, event);
			// A down on the drawable is consumed without calling super, so the text field never
			// sees the start of that gesture.
			if (touchedDrawable == true)
				return true;
			else
				return super.onTouchEvent(event);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:{
			if (touchedDrawable == false) {
				return super.onTouchEvent(event);
			}
			boolean inside = isInsideRightDrawable(bounds, event);
			// The click fires only on ACTION_UP inside the strip; a cancel, or a release outside
			// it, ends the press without a click.
			if (rightDrawableClickListener != null && inside
					&& event.getAction() == MotionEvent.ACTION_UP)
				rightDrawableClickListener.onClick(this);
            break;
		}
		case MotionEvent.ACTION_MOVE:
			ret = super.onTouchEvent(event);
	        break;
		default:
			ret = super.onTouchEvent(event);
			break;
		}
		return ret;
	}
	
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,
			Drawable bottom) {
		super.setCompoundDrawables(left, top, right, bottom);
		rightDrawable = right;
		// Records the first right drawable's bounds so showRightDrawable can restore them after a
		// hide. Calls without a right drawable record nothing.
		if (originalBounds == null && right != null)
			originalBounds = right.copyBounds();
	}

	public void setRightDrawable(int resId) {
		Rect bounds = rightDrawable.getBounds();
		rightDrawable = getContext().getResources().getDrawable(resId);
		rightDrawable.setBounds(bounds);
		setCompoundDrawables(null, null, rightDrawable, null);
	}

	public void setRightDrawableClickListener(View.OnClickListener listener) {
		this.rightDrawableClickListener = listener;
	}


	public void showRightDrawable() {
		// originalBounds is recorded in setCompoundDrawables, so a right drawable must have been
		// set through it before this call.
		rightDrawable.setBounds(originalBounds);
		setCompoundDrawables(null, null, rightDrawable, null);
	}

}
