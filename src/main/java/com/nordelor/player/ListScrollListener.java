/*
 * Scroll listener that keeps a reference to a PadLocalFileActivity.MediaListAdapter, passed in at
 * construction, for use by its scroll callbacks.
 */
package com.nordelor.player;

import android.widget.AbsListView;

/**
 * 列表滚动监听器
 */
class ListScrollListener implements android.widget.AbsListView.OnScrollListener {

	ListScrollListener(PadLocalFileActivity.MediaListAdapter holder)
	{
		this.holder = holder;
	}
	
	/**
	 * 正在滚动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * 滚动状态改变
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Set once in the constructor, so each listener stays bound to one adapter.
	 */
	final PadLocalFileActivity.MediaListAdapter holder;

}
