package com.nordelor.player.view;

/**
 * The cloud badge ahead of a cloud item's title in IconListItemView: the same badge as HtmlImageGetter's.
 */
class ImageGetterImpl extends HtmlImageGetter {

	public ImageGetterImpl(IconListItemView itemView) {
		super(itemView);
	}
}
