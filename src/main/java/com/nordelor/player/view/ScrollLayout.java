package com.nordelor.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.nordelor.player.util.Log;

/**
 * The Class ScrollLayout.
 */
public class ScrollLayout extends ViewGroup {
	
	/**
	 * The listener interface for receiving move events of a
	 * {@link ScrollLayout}, registered with
	 * {@link ScrollLayout#setOnMoveListener(OnMoveListener)}.
	 */
	public static interface OnMoveListener{
		
		/**
		 * Call when the {@link ScrollLayout} move started.
		 */
		public void onMoveStart();
		
		/**
		 * Call when the shown screen of {@link ScrollLayout} changed.
		 *
		 * @param position the new screen position
		 */
		public void onScreenChanged(int position);
	}
	
	/**
	 * Default screen
	 */
	private int defaultScreen = 0;// 默认窗口的对应Index
	
	/**
	 * Current Screen position
	 */
	private int currentScreen;// 当前窗口的对应的index
	
	private int touchState = 0;// 触屏的状态
	
	private static final int TOUCH_STATE_REST = 0;// 休息状态
	
	private static final int TOUCH_STATE_SCROLLING = 1;// 滑动状态
	
	private Scroller scroller;
	
	private float lastMotionX;
	
	private float downX;// 按下时的x向量值

	private int touchSlop;// 首先判断能不能滑动的一个距离
	
	private VelocityTracker velocityTracker;// 滑动速度控制
	
	private boolean needMoveStart = true;
	
	private OnMoveListener onMoveListener;
	
	private boolean touchEnabled = true;

	/**
	 * Instantiates a new scroll layout.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Instantiates a new scroll layout.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		scroller = new Scroller(context);

		currentScreen = defaultScreen;

		// The extra 20 px makes a drag travel further before this layout takes over the gesture.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop()+20;

	}

	/* (non-Javadoc)
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public void computeScroll() {
		// Each frame applies the scroller's position and schedules another frame until the scroll
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Beyond either end, an extra copy of a page is painted outside the row so the pager looks
		// circular. Left of 0 shows the last visible child, and past the last page shows child
		// 0. With w = 480 and three visible pages, the right copy appears once scrollX passes 960
		// and is drawn at x = 1440.
		int scrollX = getScrollX();
		int vcc = getVisibleChildCount();
		int w = getWidth();
		
		if(scrollX<0){
			Log.d("TEST", "draw extra left ,scrollX is : "+scrollX);
			int last = getChildCount()-1;
			while(last>0 && getChildAt(last).getVisibility()!=View.VISIBLE)
				last--;
			View v = getChildAt(last);
			canvas.save();
			canvas.translate(-w, 0);
			canvas.clipRect(0, 0, w, getBottom());
			v.draw(canvas);
			canvas.restore();
		}else if(scrollX>(vcc-1)*w){
			//draw extra right.
			Log.d("TEST", "draw extra right ,scrollX is : "+scrollX);
			View v = getChildAt(0);
			canvas.save();
			canvas.translate(vcc*w, 0);
			canvas.clipRect(0, 0, w, getBottom());
			v.draw(canvas);
			canvas.restore();
		}
		
		super.dispatchDraw(canvas);
	}

	/**
	 * Gets the cur screen.
	 *
	 * @return the cur screen
	 */
	public int getCurScreen() {
		return currentScreen;
	}
	
	/**
	 * To visible index.
	 *
	 * @param indexAllTabs the index all tabs
	 * @return the int
	 */
	public int toVisibleIndex(int indexAllTabs) {
		int index = indexAllTabs;
		for (int i = 0; i < indexAllTabs; i++) {
			if (getChildAt(i).getVisibility() != View.VISIBLE)
				index--;
		}
		return index < 0 ? 0 : index;
	}
	
	/**
	 * Gets the visible child count.
	 *
	 * @return the visible child count
	 */
	public int getVisibleChildCount() {
		// Counts only VISIBLE children, while onLayout also places INVISIBLE ones.
		int count = getChildCount();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.VISIBLE)
				count--;
		}
		return count >= 0 ? count : 0;
	}

	/**
	 * Hide child.
	 *
	 * @param index the index
	 */
	public void hideChild(int index) {
		if (index >= 0 && index < getChildCount()) {
			getChildAt(index).setVisibility(View.GONE);
			requestLayout();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childRight = 0;

		int childCount = getChildCount();

		// Pages sit side by side at their measured widths. GONE children take no space.
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childRight, 0, childRight + childWidth,
						child.getMeasuredHeight());
				childRight += childWidth;
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = MeasureSpec.getSize(widthMeasureSpec);
		
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets this view's own specs, so it is one page wide.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current page aligned after a size change. Screen 2 with child 1 hidden scrolls
		// to 1 * w.
		scrollTo(toVisibleIndex(currentScreen)*w, 0);
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(touchEnabled!=true)
			return false;
		
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			lastMotionX = x;
			downX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving right gives a negative delta and scrolls toward earlier pages. There
			// is no edge limit here.
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			needMoveStart = true;
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			// Units of 1000 give pixels per second. Above 600 goes back a page, and below -600
			// goes forward. At either end the wrapped move happens without animation.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			
			float deltaUpDownX = x-downX;

			if (velocityX > 600) {
				// Fling enough to move left
				boolean moveRest = (currentScreen > 0);
				
				snapToScreen(currentScreen - 1, moveRest);
			} else if (velocityX < -600) {
				// Fling enough to move right
				boolean moveRest2 = (currentScreen < getVisibleChildCount() - 1);
				
				snapToScreen(currentScreen + 1, moveRest2);
			} else if (deltaUpDownX > getWidth() / 2) {
				snapToScreen(currentScreen - 1, false);
			} else if (deltaUpDownX < -getWidth() / 2) {
				snapToScreen(currentScreen + 1, false);
			} else {
				snapToScreen(currentScreen, true); // 取切边为然后的起始点，而不向moveleft，rest为false取的就是边界，也就是起始的切边
			}

			if (this.velocityTracker != null) {
				// Recycled after every gesture; a new one is obtained on the next touch event.
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = TOUCH_STATE_REST;
			needMoveStart = true;
			break;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchEnabled != true)
			return false;

		final int action = ev.getAction();
		boolean isIntercept = false;

		// already scrolling: moves are not intercepted again
		if (action == MotionEvent.ACTION_MOVE
				&& touchState != TOUCH_STATE_REST) {
			return false;
		}

		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Remember where user down ACTION_DOWN first
			lastMotionX = x;
			downX = x;
			touchState = scroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = TOUCH_STATE_REST;
			needMoveStart = true;
			break;
		}

		if (touchState != TOUCH_STATE_REST) {
			return false;
		}

		final int xDiff = (int) Math.abs(lastMotionX - x);
		// lastMotionX is not updated here, so distance is measured from the DOWN point.
		// onMoveStart fires once per gesture, until UP or CANCEL resets needMoveStart.
		if (xDiff > touchSlop) {// 小于最小距离不能移动
			touchState = TOUCH_STATE_SCROLLING;
			if (needMoveStart) {
				if (onMoveListener != null) {
					onMoveListener.onMoveStart();
				}
				needMoveStart = false;
			}
			isIntercept = true;
		}

		return isIntercept;
	}

	/**
	 * Sets the on move listener.
	 *
	 * @param onMoveListener the new on move listener
	 */
	public void setOnMoveListener(OnMoveListener onMoveListener) {
		this.onMoveListener = onMoveListener;
	}

	/**
	 * Sets the to screen.
	 *
	 * @param whichScreen the new to screen
	 */
	public void setToScreen(int whichScreen) {
		// Clamps to [0, childCount - 1] and jumps with no animation and no listener call. A hidden
		// target is not skipped.
		currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(toVisibleIndex(currentScreen)*getWidth(), 0);
	}


	/**
	 * Show child.
	 *
	 * @param index the index
	 */
	public void showChild(int index) {
		if (index >= 0 && index < getChildCount()) {
			getChildAt(index).setVisibility(View.VISIBLE);
			requestLayout();
		}
	}
	
	/**
	 * Snap to screen.
	 *
	 * @param whichScreen the which screen
	 * @param rest whether to animate the scroll
	 */
	public void snapToScreen(int whichScreen, boolean rest) {

		boolean right=whichScreen>currentScreen;

		// get the valid layout page
		if (whichScreen >= getChildCount()){
			// Past the end wraps to 0. Below 0 wraps to the last child.
			whichScreen = 0;
		}else if (whichScreen < 0){
			whichScreen = getChildCount() - 1;
			if(whichScreen<0)
				whichScreen=0;
		}
		
		// A hidden target is stepped past in the direction of travel, wrapping at both ends. At
		// least one child must be visible.
		while(getChildAt(whichScreen).getVisibility()!=View.VISIBLE){
			switch(right==true?1:0){
			case 1:
				whichScreen++;
				if(whichScreen>=getChildCount())
					whichScreen = 0;
				break;
			case 0:
				whichScreen--;
				if(whichScreen<0)
					whichScreen = getChildCount()-1;
				break;
			}
			
			
			
		}
		
		Log.d("TESTT", "snapToScreen:"+whichScreen);

		int visibleIndex = toVisibleIndex(whichScreen);
		currentScreen = whichScreen;
		
		if (getScrollX() != (visibleIndex * getWidth())) {

			if (rest) { // animate the scroll
				final int delta = visibleIndex * getWidth() - getScrollX();
				scroller.startScroll(getScrollX(), 0, delta, 0,
						100);
				invalidate(); 
			} else {
				scrollTo(visibleIndex * getWidth(), 0);
			}
		}

		// The listener is told even when the page did not change.
		if (onMoveListener != null) {
			onMoveListener.onScreenChanged(currentScreen);
		}
	}

}
