package com.nordelor.player.view;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.nordelor.player.R;

/**
 * Supplies the cloud badge drawn ahead of a cloud item's title in IconListItemView.
 */
class ImageGetterImpl implements Html.ImageGetter {
	private IconListItemView itemView;

	public ImageGetterImpl(IconListItemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable = itemView.getResources().getDrawable(R.drawable.ic_cloud);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
