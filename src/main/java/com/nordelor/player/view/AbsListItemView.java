package com.nordelor.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordelor.player.util.SyncImageLoader;
import com.nordelor.player.util.db.IMedia;

/**
 * One row of an AbsListActivityView list. MediaAdapter sets type, loader, click listener and
 * editing flag before it binds the media.
 */
public abstract class AbsListItemView extends RelativeLayout implements
		SyncImageLoader.OnImageLoadListener {

	public interface OnItemClickListener2 {
		public void onItemClick2(IMedia media, View view, int viewId);
	}

	public AbsListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void bind(IMedia media);

	public abstract void setEditing(boolean editing);

	public abstract void setType(int type);

	public abstract void setImageLoader(SyncImageLoader loader);

	public abstract void setContentViewClick(OnItemClickListener2 listener);
}
