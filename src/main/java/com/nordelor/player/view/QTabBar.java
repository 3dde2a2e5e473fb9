/*
 * Horizontal tab bar. Each tab from createTab and addTab gets an inflated R.layout.tab view in an
 * equal-weight LinearLayout, with the Tab stored as the view's tag, and a coloured indicator strip
 * is laid over the row. updateTabView renders a tab from its settings, depending on whether it is
 * pressed or at selectedPosition. Clicks call setSelectedTab, which re-renders the old tab and
 * slides the indicator over 100 ms. onLayout is skipped until onAnimationEnd re-renders the new
 * tab and requests layout. A position indexes both the tabs list and the container's children, so
 * the two must stay in step.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.player.R;

import java.util.ArrayList;
import java.util.List;

public class QTabBar extends RelativeLayout implements View.OnClickListener,
		View.OnTouchListener, Animation.AnimationListener {

	/**
	 * Receives the Tab stored as the clicked view's tag, after setSelectedTab has run for it.
	 */
	public static interface OnTabClickedListener {
		public void onTabClicked(Tab tab);
	}

	/**
	 * Setters return the tab itself so calls can be chained. QTabBar casts tabs to TabItem, so
	 * only instances from createTab work with it.
	 */
	public static interface Tab {

		public Tab setTextColors(int normalTextColor, int selectedTextColor);

		public Tab setTextSize(int textSize);

		public int getTextSize();

		public Tab setDisplayMode(int mode);

		public int getDisplayMode();

		public int getSelectedTextColor();

		public int getNormalTextColor();

		public Tab setText(String text);

		public String getText();

		public int getNormalBackground();

		public int getSelectedBackground();

		public Tab setNormalBackground(int id);

		public Tab setPressedBackground(int id);

		public Tab setSelectedBackground(int id);

		public Tab setImages(int normal, int pressed, int selected);

		public int getPosition();

		public boolean isActive();

		public void setPressed(boolean visible);

		public void setVisibility(int visibility);

		/**
		 * Returns the visibility stored on the tab, which updateTabView copies onto the tab's
		 * view.
		 */
		public int getVisibility2();

		public int getSelectedImage();

		public int getNormalImage();

		public Tab setSelectable(boolean selectable);

		public boolean isSelectable();

		public int getPressedBackground();

		public int getPressedImage();
	}

	/**
	 * Holder of one tab's settings. Its setters change fields only and do not redraw; the tab
	 * shows the change after a QTabBar method re-renders it, or after a touch does.
	 */
	public class TabItem implements Tab {

		/**
		 * Read by updateTabView through a cast, not through Tab; it enables or disables both the
		 * tab view and its image.
		 */
		private boolean enabled = true;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public int getNormalImage() {
			return normalImage;
		}

		@Override
		public int getNormalBackground() {

			return normalBackground;
		}

		@Override
		public int getPressedImage() {
			return pressedImage;
		}

		@Override
		public int getSelectedImage() {
			return selectedImage;
		}

		@Override
		public Tab setImages(int normal, int pressed, int selected) {
			this.normalImage = normal;
			this.selectedImage = selected;
			this.pressedImage = pressed;
			return this;

		}

		/*
		 * Image resource id of Tab, -1 means no image.
		 */
		private int normalImage = -1;

		@Override
		public void setPressed(boolean pressed) {
			// This flag is what isActive reports; updateTabView puts an active tab ahead of
			// selection.
			this.active = pressed;
		}

		@Override
		public int getPressedBackground() {
			return pressedBackground;
		}

		@Override
		public Tab setNormalBackground(int id) {
			this.normalBackground = id;
			return this;
		}

		/*
		 * Padding applied on every side of the tab image.
		 */
		private int normalBackground = 0;

		/*
		 * Image resource id of Tab in pressed state, -1 means no image.
		 */
		private int pressedImage = -1;
		/*
		 * Image resource id of Tab in selected state, -1 means no image.
		 */
		private int selectedImage = -1;

		/*
		 * Tab is pressed.
		 */
		private boolean active = false;

		/*
		 * Background resource id of Tab while it is not pressed, -1 means transparent.
		 */
		private int pressedBackground = -1;

		/*
		 * The position of the tab in the tab bar
		 */
		public int position = -1;

		/**
		 * addTab sets this to the tab's index in tabs, which is also its view's index in the
		 * container, and updateTabView looks the view up by it.
		 */
		public void setPosition(int pos) {
			this.position = pos;
		}

		/*
		 * The tab can be selected or not;
		 */
		private boolean selectable = true;

		@Override
		public int getSelectedBackground() {
			return selectedBackground;
		}

		/*
		 * Background resource id while the tab is active, -1 means transparent.
		 */
		private int selectedBackground = -1;

		/*
		 * 0: Text and Image, 1: Only Text, 2: Only Image
		 */
		private int displayMode = QTabBar.MODE_TEXT_AND_IMAGE;

		/*
		 * Text string on the tab
		 */
		private String text;

		/*
		 * Normal text color;
		 */
		private int normalTextColor = 0xffFFFFFF;

		/*
		 * Selected text color;
		 */
		private int selectedTextColor = 0xffFFFFFF;

		/*
		 * Text Size;
		 */
		private int textSize = 16;

		/**
		 * Kept on the tab so that hideTab and showTab can change it and then push it to the view.
		 */
		private int visibility = View.VISIBLE;

		@Override
		public Tab setDisplayMode(int mode) {
			this.displayMode = mode;
			return this;
		}

		@Override
		public int getDisplayMode() {
			return displayMode;
		}

		@Override
		public int getSelectedTextColor() {
			return selectedTextColor;
		}

		@Override
		public int getNormalTextColor() {
			return normalTextColor;
		}

		@Override
		public String getText() {
			return text;
		}

		@Override
		public Tab setText(String text) {
			this.text = text;
			return this;
		}

		@Override
		public Tab setTextColors(int normalTextColor, int selectedTextColor) {
			this.normalTextColor = normalTextColor;
			this.selectedTextColor = selectedTextColor;
			return this;
		}

		@Override
		public Tab setSelectedBackground(int id) {
			this.selectedBackground = id;
			return this;
		}

		@Override
		public Tab setPressedBackground(int id) {
			this.pressedBackground = id;
			return this;
		}

		@Override
		public boolean isSelectable() {
			return this.selectable;
		}

		@Override
		public Tab setSelectable(boolean selected) {
			this.selectable = selected;
			return this;
		}

		@Override
		public int getVisibility2() {
			return visibility;
		}

		@Override
		public Tab setTextSize(int size) {
			this.textSize = size;
			return this;
		}

		@Override
		public int getTextSize() {
			return textSize;
		}

		@Override
		public boolean isActive() {
			return active;
		}

		@Override
		public void setVisibility(int visibility) {
			this.visibility = visibility;
		}

		@Override
		public int getPosition() {
			return position;
		}

	}

	/**
	 * Display modes read by updateTabView; any other value leaves the image and text visibility as
	 * they were.
	 */
	public static final int MODE_TEXT_AND_IMAGE = 0;
	public static final int MODE_TEXT_ONLY = 1;
	public static final int MODE_IMAGE_ONLY = 2;

	/**
	 * Listener notified when a tab is clicked.
	 */
	private OnTabClickedListener tabClickListener;

	/*
	 * Height of indicator of this
	 */
	private int indicatorHeight = 4;

	/*
	 * The offset from the bottom of indicator of this
	 */
	private int indicatorBottomOffset = 7;

	/*
	 * The position of selected (indicated) tab
	 */
	private int selectedPosition = 0;

	/**
	 * The container holding the tab views
	 */
	private LinearLayout tabContainer;

	/**
	 * The list of all tabs added to TabBar
	 */
	private List tabs;

	/**
	 * The underline indicator;
	 */
	private View indicator;

	/**
	 * Is Animation opened or not
	 */
	private boolean animationEnabled = true;

	/**
	 * One params object is shared by all tab views. Full width with weight 1 makes the
	 * LinearLayout give each visible tab an equal share.
	 */
	LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	/**
	 * The quick calc layoutParams for tab view
	 */
	{
		// This instance initializer runs before the constructor body, so the weight is set before
		// any tab is added.
		tabLayoutParams.weight = 1;
	}

	/**
	 * If animating.do not layout.
	 */
	boolean animating = false;

	public QTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		animating = false;

		// The container uses LinearLayout's default horizontal orientation and fills this view.
		tabContainer = new LinearLayout(context);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.addView(tabContainer, lp);

		tabs = new ArrayList();

		// The indicator is added after the container, so it draws above the tabs; layoutIndicator
		// sets its final bounds.
		indicator = new View(context);

		indicator.setBackgroundColor(0x8800FF00);

		addView(indicator);

		DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Converts the 4 dp default to pixels: at density 1.5 it becomes 6 px. setIndicatorHeight
		// later stores its argument as it is.
		indicatorHeight = (int) (indicatorHeight * displayMetrics.density);
	}

	/**
	 * Add a new Tab to the indexed position.
	 * 
	 * @param tab
	 */
	private void addTabView(Tab tab) {
		// Inflated without a parent, so the layout's root params are dropped in favour of
		// tabLayoutParams. Because addTab appends, the tab's position equals the current child
		// count.
		RelativeLayout tabView = (RelativeLayout) ((LayoutInflater) (this
				.getContext())
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.tab, null);
		tabView.setOnClickListener(this);
		tabContainer.addView(tabView, tab.getPosition(), tabLayoutParams);
		tabView.setTag(tab);
		tabView.setOnTouchListener(this);

		// The view must already be in the container, because updateTabView finds it by position.
		updateTabView(tab);
	}

	/**
	 * Converts a child index into an index among visible children by subtracting each hidden child
	 * before it. For example, with child 1 gone, child 3 maps to 2.
	 */
	private int toVisibleIndex(int indexAllTabs) {
		int index = indexAllTabs;
		for (int i = 0; i < indexAllTabs; i++) {
			if (tabContainer.getChildAt(i).getVisibility() != View.VISIBLE)
				index--;
		}
		// A negative input skips the loop and maps to 0.
		return index < 0 ? 0 : index;
	}

	private int getVisibleChildCount() {
		int count = 0;
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			if (tabContainer.getChildAt(i).getVisibility() == View.VISIBLE)
				count++;
		}
		return count;
	}

	/**
	 * Moves the indicator by the visible-index difference times its width: at 120 px wide, going
	 * from 0 to 2 translates it by 240 px. Setting animating makes onLayout leave the indicator
	 * alone until onAnimationEnd.
	 */
	private void animateIndicator(int fromPosition, int toPosition) {
		animating = true;

		// A start of -1 is treated as the first slot.
		if (fromPosition < 0)
			fromPosition = 0;

		int left = indicator.getWidth() * toVisibleIndex(fromPosition);
		TranslateAnimation animation = new TranslateAnimation(0,
				indicator.getWidth() * toVisibleIndex(toPosition) - left, 0, 0);
		animation.setAnimationListener(this);
		animation.setDuration(100);
		indicator.startAnimation(animation);
	}

	/**
	 * Divides the container width over the visible tabs: at 480 px with 4 visible tabs each slot
	 * is 120 px, so visible index 2 spans 240 to 360. The strip sits indicatorBottomOffset px
	 * above the bottom and is indicatorHeight tall.
	 */
	private void layoutIndicator() {
		// calculate the view width
		int width = getVisibleChildCount();
		// With no visible tabs the indicator stays where it was, and the division by zero is
		// avoided.
		if (width > 0) {
			width = tabContainer.getWidth() / width;

			int index = toVisibleIndex(selectedPosition);
			indicator.layout(index * width, getHeight() - indicatorHeight
					- indicatorBottomOffset, index * width + width, getHeight()
					- indicatorBottomOffset);
		}
	}

	/**
	 * Does nothing if no view exists yet at the tab's position. Pressed takes priority over
	 * selected, and selected over normal. The image gets the normalBackground value as padding on
	 * all four sides.
	 */
	private void updateTabView(Tab tab) {
		RelativeLayout tabView = (RelativeLayout) tabContainer
				.getChildAt(tab.getPosition());
		if (tabView != null) {
			tabView.setVisibility(tab.getVisibility2());

			ImageView image = (ImageView) tabView.findViewById(R.id.tab_img);
			TextView text = (TextView) tabView.findViewById(R.id.tab_text);

			int mode = tab.getDisplayMode();

			switch (mode) {
			case MODE_TEXT_AND_IMAGE:
				image.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				break;
			case MODE_TEXT_ONLY:
				image.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				break;
			case MODE_IMAGE_ONLY:
				image.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
				break;
			}
			tabView.setEnabled(((TabItem) tab).isEnabled());
			image.setEnabled(((TabItem) tab).isEnabled());

			image.setPadding(tab.getNormalBackground(),
					tab.getNormalBackground(), tab.getNormalBackground(),
					tab.getNormalBackground());

			text.setText(tab.getText());
			text.setTextSize(tab.getTextSize());

			// A pressed tab gets the pressed image and the selected background, and keeps its
			// current text colour.
			if (tab.isActive()) {
				if (tab.getPressedImage() != -1) {
					image.setImageResource(tab.getPressedImage());
				}

				if (tab.getSelectedBackground() != -1) {
					tabView.setBackgroundResource(tab.getSelectedBackground());
				}
			} else {
				// If the selected tab has no selected resource or is not selectable, it falls back
				// to the pressed background (or none) and to the normal image. It uses the
				// selected text colour only if it is selectable.
				if (tab.getPosition() == selectedPosition) {
					if (tab.getSelectedBackground() == -1
							|| tab.isSelectable() == false) {
						if (tab.getPressedBackground() == -1)
							tabView.setBackgroundDrawable(null);
						else
							tabView.setBackgroundResource(tab
									.getPressedBackground());
					} else {
						tabView.setBackgroundResource(tab
								.getSelectedBackground());
					}

					if (tab.getSelectedImage() == -1
							|| tab.isSelectable() == false) {
						if (tab.getNormalImage() != -1) {
							image.setImageResource(tab.getNormalImage());
						}
					} else
						image.setImageResource(tab.getSelectedImage());

					if (tab.isSelectable())
						text.setTextColor(tab.getSelectedTextColor());
					else
						text.setTextColor(tab.getNormalTextColor());

				} else {
					// For a tab that is neither pressed nor selected, pressedBackground serves as
					// the resting background; without it the background is cleared.
					if (tab.getPressedBackground() != -1) {
						tabView.setBackgroundResource(tab
								.getPressedBackground());
					} else {
						tabView.setBackgroundDrawable(null);
					}

					if (tab.getNormalImage() != -1) {
						image.setImageResource(tab.getNormalImage());
					}

					text.setTextColor(tab.getNormalTextColor());
				}

			}
		}
	}

	/**
	 * Append a new tab to this tab bar
	 * 
	 * @param tab
	 *            The tab to append
	 */
	public void addTab(Tab tab) {
		// Positions follow append order, so the n-th tab added gets n-1. Tabs are never removed,
		// so positions stay valid.
		tabs.add(tab);
		((TabItem) tab).setPosition(tabs.size() - 1);
		addTabView(tab);
	}

	/**
	 * Gets the position of selected tab
	 * 
	 * @return position
	 **/
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Hide the given tab
	 * 
	 * @param tab
	 */
	public void hideTab(Tab tab) {
		// Only hides the view and leaves selectedPosition unchanged; layoutIndicator then shares
		// the width among the remaining visible tabs.
		tab.setVisibility(View.GONE);
		updateTabView(tab);
	}

	public Tab createTab() {
		return new TabItem();
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// The new selected tab is re-rendered only now, so its selected look appears when the
		// indicator arrives. requestLayout then lets onLayout place the indicator at its final
		// slot, because animating is false by the time layout runs.
		indicator.clearAnimation();
		updateTabView((TabItem) tabs.get(selectedPosition));
		this.requestLayout();
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	@Override
	public void onClick(View v) {
		// The clicked view's index equals the tab position. The listener is notified even when
		// setSelectedTab ignores the request because the tab is hidden, not selectable or already
		// selected.
		int count = tabContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			if (tabContainer.getChildAt(i) == v) {
				// Set the tab selected
				setSelectedTab(i);

				// if TabbarListener is not null ,call it's callback method
				if (tabClickListener != null)
					tabClickListener.onTabClicked((Tab) tabContainer.getChildAt(i)
							.getTag());
				break;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// if animating. do not layout.
		if (animating == false) {
			super.onLayout(changed, l, t, r, b);
			layoutIndicator();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the click listener still gets the gesture. A down event shows the
		// pressed look, and an up or cancel restores it.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			Tab ver = (Tab) v.getTag();
			ver.setPressed(true);
			updateTabView(ver);
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			Tab ver = (Tab) v.getTag();
			ver.setPressed(false);
			updateTabView(ver);
			break;
		}
		}
		return false;
	}

	public void setIndicatorColor(int color) {
		indicator.setBackgroundColor(color);
	}

	/**
	 * Takes pixels; the new height applies at the next layoutIndicator.
	 */
	public void setIndicatorHeight(int height) {
		this.indicatorHeight = height;
	}

	/**
	 * Sets the on tab clicked listener.
	 * 
	 * @param tabClickListener
	 *            the new on tab clicked listener
	 */
	public void setOnTabClickedListener(OnTabClickedListener tabClickListener) {
		this.tabClickListener = tabClickListener;
	}

	/**
	 * Mark the tab at position selected(indicated)
	 * 
	 * @param position
	 */
	public void setSelectedTab(int position) {
		// invalid parameter, ignore
		if (position >= tabContainer.getChildCount())
			return;

		// already selected
		if (position == selectedPosition)
			return;
		// Hidden tabs cannot be selected.
		if (tabContainer.getChildAt(position).getVisibility() != View.VISIBLE)
			return;

		// The old position is kept so that tab can be re-rendered at once and can serve as the
		// animation's start.
		int lastSelection = selectedPosition;
		Tab selectTab = (Tab) tabs.get(position);
		if (!selectTab.isSelectable())
			return;

		// selectedPosition changes before any redraw, so updateTabView now renders the old tab as
		// unselected.
		selectedPosition = position;

		if (lastSelection != -1)
			updateTabView((Tab) tabs.get(lastSelection));

		// The new tab is not re-rendered here; onAnimationEnd does that.
		if (selectedPosition != -1 && animationEnabled) {
			animateIndicator(lastSelection, selectedPosition);
		}
	}

	/**
	 * The enabled state exists only on TabItem, so it needs this cast and an explicit re-render.
	 */
	public void setTabEnabled(Tab tab, boolean enable) {
		((TabItem) tab).setEnabled(enable);
		updateTabView(tab);
	}

	/**
	 * Keeps the selected colour, replaces the normal one and re-renders the tab.
	 */
	public void setNormalTextColor(Tab tab, int color) {
		tab.setTextColors(color, tab.getSelectedTextColor());
		updateTabView(tab);
	}

	/**
	 * Applies the stored visibility to the view; the indicator width is then recalculated at the
	 * next layout.
	 */
	public void showTab(Tab tab) {
		tab.setVisibility(View.VISIBLE);
		updateTabView(tab);
	}
}
