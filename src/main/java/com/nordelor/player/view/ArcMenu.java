/*
 * Draws an arc-shaped icon menu around a corner point and turns touches on the arc into press and
 * click callbacks. layoutArc must run first. It fixes the center, radius and base arc path, and
 * draw and onTouch read them from the ArcTouchListener fields. draw splits the sweep into equal
 * slices, highlights the selected slice and stores each icon's center in its item. hitTestIndex
 * later matches touches against those stored centers. onTouch sets selectedIndex, reports to the
 * ArcItemListener and invalidates the host view so the highlight is redrawn.
 */
package com.nordelor.player.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ArcMenu extends ArcTouchListener {

	private int normalColor;

	private int selectedColor;

	private ArrayList<ArcItem> items = new ArrayList<>();

	private boolean drawDividers = true;

	private Path selectedPath = new Path();

	private int dividerColor = 0x55111111;

	private boolean touching = false;

	/**
	 * -1 means no slice is highlighted; otherwise it is an index into items, chosen on touch down.
	 */
	private int selectedIndex = -1;

	/**
	 * Scratch points reused by draw for divider endpoints, so no PointF is allocated per frame.
	 */
	private PointF outerPoint = new PointF();

	private PointF innerPoint = new PointF();

	private ArcItemListener selectListener;

	public ArcMenu(View hostView) {
		super(hostView);
		// Replaces the base default of 80 so the arc fills the 90-degree corner; until
		// setSweepAngle changes it, the (90 - sweepAngle) / 2 offsets in draw and layoutArc are 0.
		sweepAngle = 90;
	}

	public void addItem(ArcItem item) {
		items.add(item);
	}

	public void draw(Canvas c) {
		paint.setShader(null);
		// A normalColor of -1 draws the base ring with color 0, which is fully transparent.
		if (this.normalColor == -1) {
			paint.setColor(0);
		} else {
			paint.setColor(normalColor);
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		c.drawPath(this.arcPath, paint);
		if (items.size() == 0)
			return;
		int num = this.items.size();
		// Each item gets an equal slice; with sweepAngle 90 and 4 items avg is 22.5 degrees.
		float avg = sweepAngle / num;
		for (int i = 0; i < num; i++) {
			if (i == this.selectedIndex) {
				selectedPath.reset();
				// Half the unused corner angle centers the sweep in the quadrant. startAngle is
				// added only for the Path arc, which takes absolute Android angles, while
				// computePoint takes angles relative to the corner direction.
				float startAngle1 = avg * i + (90 - sweepAngle) / 2;
				selectedPath.addArc(this.arcRect, startAngle1 + this.startAngle, avg);
				paint.setColor(this.selectedColor);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				c.drawPath(this.selectedPath, paint);
			}
			if (drawDividers) {
				paint.setStrokeWidth(2);
				// A divider sits on the start edge of every slice after the first, so n items get
				// n - 1 dividers, e.g. at 22.5, 45 and 67.5 degrees for 4 items.
				if (i != 0) {
					float angle = avg * i + (90 - sweepAngle) / 2;
					GeometryUtil.computePoint(centerX, centerY, this.radius + this.strokeWidth / 2, angle,
							this.outerPoint, direction);
					GeometryUtil.computePoint(centerX, centerY, this.radius - this.strokeWidth / 2, angle,
							this.innerPoint, direction);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(this.dividerColor);
					c.drawLine(innerPoint.x, innerPoint.y, outerPoint.x, outerPoint.y, paint);

				}
			}

			// Slice midpoint: for i = 0 with avg 22.5 the icon sits at 11.25 degrees, on the
			// middle line of the ring.
			float angle = (i + 1) * avg - avg / 2 + (90 - sweepAngle) / 2;
			ArcItem item = items.get(i);
			// hitTestIndex reads item.position, so hit-testing only sees positions from the most
			// recent draw.
			GeometryUtil.computePoint(centerX, centerY, this.radius, angle, item.position, direction);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(255);
			c.save();
			// getDrawX and getDrawY subtract half the drawable's bounds, so the icon is centered
			// on position.
			c.translate(item.getDrawX(), item.getDrawY());
			item.drawable.draw(c);
			c.restore();
		}
	}

	/**
	 * Linear search that returns the first item with the id, so with duplicate ids the earlier one
	 * wins; returns null when none matches.
	 */
	public ArcItem findItemById(int id) {
		for (ArcItem item : this.items) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * A touch hits when it is within half the stroke width of an icon center, so a touch on the
	 * ring between two icons yields -1.
	 */
	public int hitTestIndex(float x, float y) {

		for (int i = 0; i < items.size(); i++) {
			if (GeometryUtil.distance(x, y, items.get(i).getX(), items.get(i).getY()) < strokeWidth / 2) {
				return i;
			}
		}
		return -1;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float dist = GeometryUtil.distance(x, y, centerX, centerY);
			// Only touches strictly inside the stroke band count; radius 270 with stroke 60
			// accepts distances between 240 and 300. Returning false lets the event go to other
			// handlers.
			if (dist >= this.radius + strokeWidth / 2 || dist <= this.radius - strokeWidth / 2) {
				this.selectedIndex = -1;
				hostView.invalidate();
				return false;
			} else {
				this.touching = true;
				this.selectedIndex = hitTestIndex(x, y);
				if (this.selectListener != null && this.selectedIndex >= 0) {
					this.selectListener.onItemPressed(this.items.get(this.selectedIndex), true);
				}
				hostView.invalidate();
				return true;
			}
		// DOWN on the ring returns true above, so it keeps receiving the gesture.
		// MOVE does not hit-test again.
		case MotionEvent.ACTION_MOVE:
			// A MOVE without an accepted DOWN breaks out to the final return false.
			if (!this.touching)
				break;
			if (this.selectListener != null && this.selectedIndex >= 0) {
				// Each move re-reports the item chosen at DOWN, with the flag false.
				this.selectListener.onItemPressed(this.items.get(this.selectedIndex), false);
			}
			return true;
		case MotionEvent.ACTION_UP:
			this.touching = false;
			// The click goes to the item chosen at DOWN even if the finger has since moved off it.
			if (this.selectListener != null&&this.selectedIndex>=0)
				this.selectListener.onItemClicked(items.get(selectedIndex));
			this.selectedIndex = -1;
			hostView.invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Cancel releases the press without sending a click.
			this.touching = false;
			if (this.selectListener != null && this.selectedIndex >= 0)
				this.selectListener.onItemPressed(items.get(selectedIndex), false);
			this.selectedIndex = -1;
			hostView.invalidate();
			return true;
		default:
			return false;
		}
		return false;
	}

	public void setColors(int normal, int selected) {
		this.normalColor = normal;
		this.selectedColor = selected;
	}

	public void setDrawDividers(boolean drawDividers) {
		this.drawDividers = drawDividers;
	}

	public void setSelectListener(ArcItemListener listener) {
		this.selectListener = listener;
	}

	public void layoutArc(float cx, float cy, float outerRadius, float stroke) {
		this.centerX = cx;
		this.centerY = cy;
		this.strokeWidth = stroke;
		// The path runs along the middle of the stroke, so the stroke's outer edge lands on
		// outerRadius: 300 and 60 give radius 270.
		this.radius = outerRadius - this.strokeWidth / 2;
		// Square bounds around the center, since Path.addArc takes an oval.
		arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		arcPath.reset();
		arcPath.addArc(this.arcRect, startAngle + (90 - sweepAngle) / 2, sweepAngle);
	}

	public interface ArcItemListener {
		public void onItemClicked(ArcItem item);

		public void onItemPressed(ArcItem item, boolean down);
	}

	/**
	 * draw, getDrawX and getDrawY read drawable, so an item made with the no-argument constructor
	 * needs setDrawable before it is drawn; draw also overwrites position on every pass.
	 */
	public static class ArcItem {
		private Drawable drawable;

		PointF position = new PointF();
		private int id;

		float getX() {
			return position.x;
		}

		float getY() {
			return position.y;
		}

		public int getId() {
			return id;
		}

		float getDrawX() {
			return position.x - drawable.getBounds().width() / 2;
		}

		float getDrawY() {
			return position.y - drawable.getBounds().height() / 2;
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		public ArcItem(int id, Drawable drawable) {
			this.id = id;
			setDrawable(drawable);
		}

		public ArcItem() {
		}
	}

}
