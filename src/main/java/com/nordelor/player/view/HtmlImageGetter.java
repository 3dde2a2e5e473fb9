package com.nordelor.player.view;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;

import com.nordelor.player.R;

/**
 * Supplies the cloud badge for the <img> tag put ahead of a cloud task's title in a list row. The
 * source is ignored: every tag gets the same badge.
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private View itemView;

	public HtmlImageGetter(View itemView) {
		this.itemView = itemView;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable = itemView.getResources().getDrawable(R.drawable.ic_cloud);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
