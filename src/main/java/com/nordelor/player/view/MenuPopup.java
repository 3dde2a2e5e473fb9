/*
 * Popup window that lays out menu entries in a grid and reports clicks by menu id. Entries added
 * through addItem go into one list shared with the grid's adapter, which builds a MenuItemView per
 * entry and binds its icon, title, id and enabled state. Each addition recomputes the popup height
 * from the item count against the column count. On tablets each addition also widens the grid to
 * one column per item, so all entries sit in one row. Clicks map a grid position back to the
 * shared list, skip disabled entries and pass the entry's menu id to the registered listener.
 */
package com.nordelor.player.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordelor.player.R;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.PlayerApplication;

import java.util.ArrayList;
import java.util.List;

public class MenuPopup extends PopupWindow implements AdapterView.OnItemClickListener {
	public static String TAG = "MenuContentBar";

	/**
	 * Menu entry model. menuId becomes the item view's id and is the value reported on click.
	 * iconRes and title are resource ids handed to setImageResource and setText. Entries start
	 * enabled.
	 */
	public static class MenuItem2 {
		private boolean enabled;
		private int iconRes;
		private int menuId;
		private int title;

		public MenuItem2(int menuId, int iconRes, int title) {
			this.menuId = menuId;
			this.iconRes = iconRes;
			this.title = title;
			this.enabled = true;
		}

		public int getTitle() {
			return this.title;
		}

		/**
		 * Changes only the model; the grid shows the new state after the adapter rebinds, for
		 * example through refresh().
		 */
		public void setEnabled2(boolean enabled) {
			this.enabled = enabled;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public void setTitle(int title) {
			this.title = title;
		}
	}

	public class MenuAdapter extends BaseAdapter {
		private Context context;
		private List items;

		public MenuAdapter(Context context, List items) {
			this.context = context;
			this.items = items;
		}

		public int getCount() {
			return this.items.size();
		}

		public Object getItem(int position) {
			return this.items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each recycled view carries itself as its tag, so a reused convertView is rebound in
		 * place rather than rebuilt.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItemView view;
			if (convertView == null) {
				view = new MenuItemView(this.context);
				view.setTag(view);
			} else {
				view = (MenuItemView) convertView.getTag();
			}
			MenuItem2 item = (MenuItem2) this.items.get(position);
			view.bind(item);
			return view;
		}
	}

	/**
	 * Vertical cell with a square icon of itemWidth pixels above a single-line label. It reads
	 * itemWidth from the enclosing popup, so that value must be set before any cell is built.
	 */
	public class MenuItemView extends LinearLayout {
		private TextView label;
		private ImageView icon;

		public void bind(MenuItem2 item) {
			this.setId(item.menuId);
			this.label.setText(item.title);
			this.icon.setImageResource(item.iconRes);
			setEnabled(item.enabled);
		}

		/**
		 * Disabled entries fade the icon to alpha 85 of 255, swap its background for a transparent
		 * one and dim the label. Enabled entries restore full alpha and the menu item background.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			this.icon.setEnabled(enabled);
			if (enabled) {
				this.label.setTextColor(-1);
				this.icon.setAlpha(255);
				this.icon.setBackgroundResource(R.drawable.bg_menu_item_drawable);
			} else {
				this.label.setTextColor(1442840575);
				this.icon.setBackgroundResource(R.color.background_transparent);
				this.icon.setAlpha(85);
			}
		}

		public MenuItemView(Context context) {
			super(context);
			setOrientation(1);
			setGravity(Gravity.CENTER);
			android.widget.LinearLayout.LayoutParams labelParam = new android.widget.LinearLayout.LayoutParams(-2,
					-2);
			labelParam.setMargins(0, 0, 0, 0);
			this.label = new TextView(context);
			this.label.setTextSize(12.0F);
			this.label.setGravity(Gravity.CENTER);
			this.label.setSingleLine();
			this.label.setLayoutParams(labelParam);
			android.widget.LinearLayout.LayoutParams imageParams = new android.widget.LinearLayout.LayoutParams(
					MenuPopup.this.itemWidth, MenuPopup.this.itemWidth);
			imageParams.setMargins(0, 0, 0, 0);
			this.icon = new ImageView(context);
			this.icon.setBackgroundDrawable(new ColorDrawable(0));
			this.icon.setPadding(0, 0, 0, 0);
			this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.icon.setLayoutParams(imageParams);
			this.icon.setBackgroundResource(R.drawable.bg_menu_item_drawable);
			addView(this.icon);
			addView(this.label);
		}
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int i);
	}

	private Context context;

	private int columns;

	private GridView gridView;

	/**
	 * This is the same list object the adapter reads, so additions appear once the adapter is
	 * notified.
	 */
	private ArrayList items;

	private OnMenuItemClickListener listener;

	private MenuAdapter adapter;

	private boolean isTablet;

	private int itemWidth;

	/**
	 * Heights in pixels: collapsedHeight is used while the item count does not exceed columns,
	 * expandedHeight once it does.
	 */
	private int collapsedHeight;

	private int expandedHeight;

	public MenuPopup(Context context) {
		super(context);
		this.items = new ArrayList();
		this.columns = 4;
		// Tablet mode comes from the stored "isTab" setting and falls back to the phone layout
		// when that setting is absent.
		this.isTablet = PlayerApplication.mSettings.getBoolean("isTab", false);
		this.context = context;
		this.gridView = new GridView(this.context);
		android.view.WindowManager.LayoutParams gridParam = new android.view.WindowManager.LayoutParams(-1, -2);
		this.gridView.setLayoutParams(gridParam);
		this.gridView.setSelector(R.color.background_transparent);
		this.gridView.setBackgroundResource(R.drawable.bg_menu);
		this.gridView.setNumColumns(this.columns);
		this.gridView.setStretchMode(2);
		this.gridView.setVerticalSpacing(3);
		this.gridView.setHorizontalSpacing(3);
		this.gridView.setPadding(3, 3, 3, 3);
		this.gridView.setGravity(Gravity.CENTER);
		this.adapter = new MenuAdapter(this.context, this.items);
		this.gridView.setAdapter(this.adapter);
		this.gridView.setOnItemClickListener(this);
		// The context is cast to Activity, so this popup must be built with an Activity context.
		// Sizes are dp scaled by density: at density 2.0 items are 120 px, the collapsed height is
		// 240 px and the expanded height is 400 px.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.itemWidth = (int) (60 * metrics.density);
		this.collapsedHeight = (int) (120 * metrics.density);
		this.expandedHeight = (int) (200 * metrics.density);
		// Tablets wrap the popup to the grid's width; phones span the full width.
		if (this.isTablet) {
			setWidth(-2);
		} else {
			setWidth(-1);
		}
		setHeight(this.collapsedHeight);
		setContentView(this.gridView);
		update();
		setBackgroundDrawable(new ColorDrawable(16777215));
		setFocusable(true);
	}

	public void addItem(MenuItem2 item) {
		// A null item adds nothing, but the height is still reapplied and the adapter still
		// notified.
		if (item != null) {
			this.items.add(item);
			if (this.isTablet) {
				setColumns(this.items.size());
			}
		}
		// Example on a phone with the default 4 columns: the fifth item makes the size 5, which
		// exceeds 4, so the popup switches to expandedHeight. On a tablet, columns equal the size
		// after each non-null add, so the height stays collapsed.
		if (this.items.size() > this.columns) {
			setHeight(this.expandedHeight);
		} else {
			setHeight(this.collapsedHeight);
		}
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * A null array is ignored. Each element goes through addItem, so the height update and adapter
	 * notification run once per element.
	 */
	public void addItems(MenuItem2[] items) {
		if (items != null) {
			int count = items.length;
			for (int index = 0; index < count; index++) {
				addItem(items[index]);
			}
		}
	}

	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		Log.i(TAG, new StringBuilder("onItemClick ").append(position).toString());

		if (this.listener != null) {
			Log.i(TAG, new StringBuilder("on menu Item Click").toString());
			// The position indexes the shared list directly because the adapter shows that list in
			// order. Disabled entries are ignored, and the listener gets the entry's menuId, not
			// its position.
			MenuItem2 item = (MenuItem2) this.items.get(position);
			if (item != null && item.enabled) {

				Log.i(TAG, new StringBuilder("on menu Item listener Click").toString());
				this.listener.onMenuItemClick(item.menuId);

			}

		}
	}

	/**
	 * The listener is registered on the grid view, which is the popup's content view.
	 */
	public void setOnKeyListener(View.OnKeyListener l) {
		this.gridView.setOnKeyListener(l);
	}

	/**
	 * Changes the grid's column count; addItem compares the item count against this value to pick
	 * the height.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
		this.gridView.setNumColumns(this.columns);
		refresh();
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		this.listener = l;
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	public void refresh() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}
}
