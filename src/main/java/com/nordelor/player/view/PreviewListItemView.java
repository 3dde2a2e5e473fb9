/*
 * Renders one row of a media list: an icon, title, size, an info line and, in edit mode, a
 * selection marker. Child views are looked up in onFinishInflate, so bind works only on an
 * inflated row, and it fills every field from the given IMedia. Thumbnails are requested from the
 * SyncImageLoader, which calls back onImageLoad with the item id. With row type 513 the info line
 * shows played and total duration in two colours; otherwise it shows the plain duration.
 */
package com.nordelor.player.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.player.R;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.SyncImageLoader;
import com.nordelor.player.util.db.IMedia;

public class PreviewListItemView extends AbsListItemView{
	private IMedia media;
	private ImageView iconView;
	private ImageView selectView;
	private TextView titleView;
	private TextView infoView;
	private TextView sizeView;
	private boolean editing = false;
	private boolean isTablet = PlayerApplication.mSettings.getBoolean("isTab", false);
	private int smallPadding;
	private int largePadding;
	private int tabletPadding;
	private int itemType;
	private Context context;
	private SyncImageLoader imageLoader;
	
	public PreviewListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		editing = false;
		isTablet = PlayerApplication.mSettings.getBoolean("isTab", false);
		this.context = context;
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// At density 2 this gives small 10px, large 28px, and a tablet padding of 12px on tablets
		// or 6px otherwise.
		smallPadding = (int) (5 * metrics.density);
		largePadding = (int) (14 * metrics.density);
		tabletPadding = isTablet?(int) (6 * metrics.density):(int) (3 * metrics.density);
	}
	
	private void bindViews() {
		iconView = (ImageView)findViewById(R.id.item_icon);
		titleView = (TextView)findViewById(R.id.item_title);
		infoView = (TextView)findViewById(R.id.item_info);
		selectView = (ImageView)findViewById(R.id.item_select);
		sizeView = (TextView)findViewById(R.id.item_size);
	}
	
	@Override
	public void bind(IMedia item) {
		// A null item returns early, and the row keeps showing its previous item.
		if(item == null) return;
		media = item;
		if(media != null) {
			titleView.setText(media.getName());
			sizeView.setText(media.getSizeValue());
			setIcon(media);
			// Reads the editing flag, so setEditing must be called before bind for the marker to
			// change.
			updateSelection();
			if(itemType == 513) {
				infoView.setText(Html.fromHtml(getHistoryInfo()));
			} else {
				// A zero or negative duration leaves the info line empty.
				infoView.setText(media.getDuration()>0 ? CoolTools.parseDuration(media.getDuration()) :"" );
			}
			invalidate();
		}
	}

	@Override
	public void setEditing(boolean editing) {
		// Stores the flag only; the row changes on the next bind.
		this.editing = editing;
	}

	@Override
	public void setContentViewClick(OnItemClickListener2 confirmState) {
		//nothing to do
	}
	
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	private String getHistoryInfo() {
		// Played duration in one font colour, then a slash and the total duration in another, as
		// HTML that bind passes to Html.fromHtml.
		return media == null ? "" : new StringBuffer()
		.append("<font color='" + "#f59000" +"'>").append(CoolTools.parseDuration(media.getPlayedDuration())).append("</font>")
		.append("<font color='" + "#c2c1c1" +"'>").append("/").append(CoolTools.parseDuration(media.getDuration()))
		.append("</font>").toString();
	}
	
	
	private void setIcon(IMedia item) {
		// Reset on every bind because a recycled row may still have FIT_XY from a thumbnail.
		iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		switch (item.getType()) {
		case 1:
			// Uses the built-in picture when the item has no picture or no loader has been set.
			if(!item.hasPic() || imageLoader == null) {
				if(isTablet) {
				    iconView.setPadding(tabletPadding, tabletPadding, tabletPadding, tabletPadding);
				} else {
				    iconView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				}
				iconView.setImageResource(R.drawable.ic_video_preview);
			} else {
				if(isTablet) {
				    iconView.setPadding(tabletPadding, tabletPadding, tabletPadding, tabletPadding);
				} else {
				    iconView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
				}
				iconView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Loads asynchronously; the result arrives in onImageLoad, which drops it if the
				// row has been rebound.
				imageLoader.loadImage(item.getId(), 0, this);
			}
			break;
		case 2:
			if(isTablet) {
			    iconView.setPadding(tabletPadding, tabletPadding, tabletPadding, tabletPadding);
			} else {
			    iconView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
			}
			iconView.setImageResource(R.drawable.ic_audio_preview);
			break;
		default:
			if(isTablet) {
			    iconView.setPadding(tabletPadding, tabletPadding, tabletPadding, tabletPadding);
			} else {
			    iconView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
			}
			iconView.setImageResource(R.drawable.ic_video_preview);
			break;
		}
	}
	
	private void updateSelection() {
		if(editing) {
			selectView.setVisibility(View.VISIBLE);
			// isSelectDel picks between the selected and unselected button images.
			if(media.isSelectDel()) {
				selectView.setImageResource(R.drawable.btn_selected);
			} else {
				selectView.setImageResource(R.drawable.btn_unselected);
			}
		} else {
			selectView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setImageLoader(SyncImageLoader loader) {
		this.imageLoader = loader;
	}

	@Override
	public void onImageLoad(Long id, Drawable drawable) {
		// A recycled row may get a late picture meant for the item it showed before.
		if(media == null || id == null || id.longValue() != media.getId()) return;
		iconView.setImageDrawable(drawable);
	}

	@Override
	public void onError(Long id) {
		//nothing to do
	}

	@Override
	public void setType(int type) {
		this.itemType = type;
	}
	
}
