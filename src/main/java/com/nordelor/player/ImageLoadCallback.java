/*
 * Callback for SyncImageLoader. When a cover finishes loading, it looks up the view tagged with
 * that image id inside the adapter's list view.
 */
package com.nordelor.player;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordelor.player.util.SyncImageLoader;

	/**
	 * 异步加载完封面后的回调方法
	 */
	class ImageLoadCallback implements SyncImageLoader.OnImageLoadListener {

		ImageLoadCallback(PadLocalFileActivity.MediaListAdapter holder)
		{
			this.holder = holder;
		}
		
		@Override
		public void onError(Long imageId) {
		}

		@Override
		public void onImageLoad(Long imageId, Drawable drawable) {
			// A null result means no view in the list currently carries this image id as its tag.
			View coverView = holder.listView.findViewWithTag(imageId);
			if(coverView != null)
			{
			}
		}
			
		final PadLocalFileActivity.MediaListAdapter holder;
	}
