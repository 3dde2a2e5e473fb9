package com.nordelor.player.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.nordelor.player.PadSettingActivity;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.SyncImageLoader;
import com.nordelor.player.util.db.IMedia;

import java.util.List;

/**
 * Root of a screen made of swipeable list pages (local files, downloads). The hosting activity
 * drives it through these methods and hears back through OnListViewListener.
 */
public abstract class AbsListActivityView extends RelativeLayout {

	public interface OnListViewListener {
		public boolean onKeyEvent(int type, KeyEvent event);

		public void onDeleteItems(int type, List items);

		public void onItemClick(int type, int position, IMedia media, boolean editing);

		public void playMedia(IMedia media, boolean replay);

		public void onItemViewClick(IMedia media, View view, int viewId);

		public void onMenuItemClick(int menuId);
	}

	/**
	 * Adapter over a list of IMedia; each row is an AbsListItemView inflated from layoutRes.
	 */
	public class MediaAdapter extends BaseAdapter {
		private List mediaList;
		private int type;
		private int layoutRes;
		private SyncImageLoader imageLoader;
		private AbsListItemView.OnItemClickListener2 itemClickListener;

		public MediaAdapter(List list, int type, int layoutRes) {
			this.mediaList = list;
			this.type = type;
			this.layoutRes = layoutRes;
		}

		public MediaAdapter(List list, int type, int layoutRes, SyncImageLoader loader) {
			this(list, type, layoutRes);
			this.imageLoader = loader;
		}

		public MediaAdapter(List list, int type, int layoutRes,
				AbsListItemView.OnItemClickListener2 listener) {
			this(list, type, layoutRes);
			this.itemClickListener = listener;
		}

		public List getMediaList() {
			return mediaList;
		}

		public void setMediaList(List list) {
			this.mediaList = list;
			notifyDataSetChanged();
		}

		public IMedia getMedia(int position) {
			if (mediaList == null || position < 0 || position >= mediaList.size())
				return null;
			return (IMedia) mediaList.get(position);
		}

		@Override
		public int getCount() {
			return mediaList == null ? 0 : mediaList.size();
		}

		@Override
		public Object getItem(int position) {
			return getMedia(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbsListItemView itemView;
			if (convertView instanceof AbsListItemView) {
				itemView = (AbsListItemView) convertView;
			} else {
				// The rows cast their context to Activity, so they are inflated with the view's own.
				itemView = (AbsListItemView) LayoutInflater.from(getContext()).inflate(layoutRes,
						parent, false);
			}
			itemView.setType(type);
			itemView.setImageLoader(imageLoader);
			itemView.setContentViewClick(itemClickListener);
			itemView.setEditing(isEditing());
			itemView.bind(getMedia(position));
			return itemView;
		}
	}

	public AbsListActivityView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void startPadSettings() {
		Intent intent = new Intent();
		intent.setClass(getContext(), PadSettingActivity.class);
		getContext().startActivity(intent);
	}

	public abstract void setOnListViewListener(OnListViewListener listener);

	public abstract void setMediaList(List mediaList, int type);

	public abstract void setDBUtil(DBUtil dbUtil);

	/**
	 * Refreshes the list of the given type; 1025 means the current page.
	 */
	public abstract void deleteItem(int type);

	public abstract void refreshList();

	public abstract boolean isEditing();

	public abstract void setItemDeleteEnable(boolean enabled);

	public abstract int getItemState(int itemId);

	public abstract void setPageInfo(int type, int value, int extra);

	public abstract void setItemVisible(int type);

	public abstract void setCurrentPosition(int type);

	public abstract void scrollToPosition(int type);

	public abstract void updateDisplay();

	public abstract void reset();
}
