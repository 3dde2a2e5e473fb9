/*
 * Lists local media files and play history in four swipeable tabs (seed, audio, history, video),
 * each backed by its own list and MediaListAdapter. onCreate builds the adapters and views, then
 * startLoading runs database queries and an SD card scan on a thread pool; results come back to
 * the UI thread as Message objects posted to uiHandler. Item clicks either play the file or, in
 * edit mode, toggle its entry in one of two selection lists used by the delete threads and
 * dialogs. onPause, onResume, onStart and onStop pause the card listener and register receivers,
 * and ReleaseResource tears down threads, the executor and image loaders.
 */
package com.nordelor.player;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.FileUtility;
import com.nordelor.player.util.JavaScriptUtil;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.OnReleaseResource;
import com.nordelor.player.util.PlayerActivity;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.SDCardListener;
import com.nordelor.player.util.SyncImageLoader;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.util.db.MediaInfoDao;
import com.nordelor.player.view.AlertDialogHelper;
import com.nordelor.player.view.AlwaysMarqueeTextView;
import com.nordelor.player.view.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PadLocalFileActivity extends PlayerActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnReleaseResource {
	/**
	 * Passed as a media type by InitialScanTask; it matches none of the TYPE_ values, so
	 * sendTypedListMessage takes its fallback branch.
	 */
	private final int scanWhat = 17;
	/**
	 * The TYPE_ values equal the tab indices below, so currentTab is compared directly against
	 * them and also used as the ScrollLayout screen index.
	 */
	static final int TYPE_SEED = 0;
	static final int TYPE_VIDEO = 3;
	static final int TYPE_AUDIO = 1;
	static final int TYPE_HISTORY = 2;
	protected static SharedPreferences settings;
	/**
	 * Static, so it survives activity re-creation; onCreate reads it from user behaviour
	 * preferences and onPause writes it back.
	 */
	private static int displayStyle = 0;
	/**
	 * Static and initially true; InitialScanTask clears it after posting its list, so later
	 * onResume calls across all instances skip the initial scan.
	 */
	public static boolean scanPending = true;
	private static boolean playbackStopped = false;
	/**
	 * Copied into MediaInfo's static sort fields by applySortOrder on every resume.
	 */
	public static String sortNameOrder = "asc";
	public static String sortTimeOrder = "desc";
	BaseAdapter audioAdapter;
	ScrollLayout scrollLayout;
	private Button deleteButton;
	private Button selectAllButton;
	private Button editButton;
	ImageView iconLeft, iconRight;
	private TextView headerText;
	private ImageView headerIcon;
	TextView headLeftText, headRightText;
	/**
	 * Items chosen for deletion in edit mode; each entry also has its MediaInfo select flag set,
	 * and the toggle and exit methods keep the two in step.
	 */
	List selectedItems = new ArrayList(), selectedHistoryItems = new ArrayList();
	boolean editMode, showEmptyHint;
	private boolean justCreated;
	static MediaInfoDao mediaInfoDao;
	private boolean headerVisible = true, selectionActive;
	int scrollPage = 0;
	boolean dataReady = true;
	DBUtil database;
	/**
	 * These lists are handed to the adapters by reference, so changing a list changes what its
	 * adapter shows once notifyDataSetChanged runs.
	 */
	ArrayList seedList = new ArrayList(), videoList = new ArrayList(),
			historyList = new ArrayList(), audioList = new ArrayList();
	Handler uiHandler = new LocalFileMessageHandler(this);
	TextView seedEmptyText, audioEmptyText, videoEmptyText, historyEmptyText,
			emptyHintText;
	BaseAdapter seedAdapter, videoAdapter, historyAdapter;
	private BroadcastReceiver sdCardRefreshReceiver = new SdCardRefreshReceiver(this), mediaMountReceiver = new MediaMountReceiver(
			this);
	private boolean firstScanFinished;
	/**
	 * Created in onCreate and shut down and nulled in ReleaseResource; both task classes and
	 * startSdCardScan submit to it.
	 */
	private ExecutorService executor = null;
	/**
	 * Queue filled by ReadMediaInfoThread.updateScanList.
	 */
	private ArrayList pendingScanList = new ArrayList();
	private int layoutMode = 1;
	ProgressBar progressBar;
	SDCardListener sdCardListener;

	/**
	 * Same numbering as the TYPE_ constants; unknownTab falls into the history branch of
	 * getCurrentList and getCurrentAdapter.
	 */
	private final int seedTab = 0, historyTab = 2, videoTab = 3, audioTab = 1,
			unknownTab = 20;
	int currentTab = audioTab;
	private AbsListView seedListView, historyListView, videoListView,
			audioListView;
	private ReadMediaInfoThread readThread = null;
	int pendingCount = 0;
	private boolean autoLoadEnabled = true;
	private int preloadCount = 5;

	private void sendListMessage(boolean forceComplete, int mediaType) {
		sendTypedListMessage(forceComplete, mediaType, 0);
	}

	/**
	 * Queries the database on the calling thread and posts the list to uiHandler: audio as what
	 * 17, type-2 media as 18, video as 19, and anything else as 20 with the joined history rows.
	 * Example: InitialScanTask passes 17, which is not 1, 2 or 3, so it gets the history query and
	 * what 20. arg1 carries forceComplete as 1 or 0.
	 */
	@SuppressWarnings("unchecked")
	private void sendTypedListMessage(boolean forceComplete, int mediaType,
			int requestedType) {
		Message msg = null;
		if (mediaType == TYPE_AUDIO) {
			List list = queryMediaInfos(mediaType, requestedType);
			msg = Message.obtain(uiHandler);
			msg.what = 17;
			msg.obj = list;
			msg.arg1 = forceComplete == true ? 1 : 0;
			uiHandler.sendMessage(msg);
		} else if (mediaType == TYPE_HISTORY) {
			List list = queryMediaInfos(mediaType, requestedType);
			msg = Message.obtain(uiHandler);
			msg.what = 18;
			msg.obj = list;
			msg.arg1 = forceComplete == true ? 1 : 0;
			uiHandler.sendMessage(msg);
		} else if (mediaType == TYPE_VIDEO) {
			List list = queryMediaInfos(mediaType, requestedType);
			msg = Message.obtain(uiHandler);
			msg.what = 19;
			msg.obj = list;
			msg.arg1 = forceComplete == true ? 1 : 0;
			uiHandler.sendMessage(msg);
		} else {
			List list = queryHistoryList();
			msg = Message.obtain(uiHandler);
			msg.what = 20;
			msg.obj = list;
			msg.arg1 = forceComplete == true ? 1 : 0;
			uiHandler.sendMessage(msg);

		}

	}

	private void checkNameSortOrder() {
		if ("asc".equals(sortNameOrder)) {

		}
	}

	private void checkTimeSortOrder() {
		if ("asc".equals(sortTimeOrder)) {

		}
	}

	/**
	 * Swaps the header into edit controls (cancel label, delete and select-all visible, icons
	 * hidden), then posts 23 to the handler.
	 */
	private void enterEditMode() {
		Log.i("PadLocalFileActivity", "edit file");
		editButton.setText(R.string.btn_cancel);
		headerText.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);
		selectAllButton.setVisibility(View.VISIBLE);
		iconLeft.setVisibility(View.GONE);
		iconRight.setVisibility(View.GONE);
		headerIcon.setVisibility(View.GONE);
		uiHandler.sendEmptyMessage(23);
	}

	private boolean isMediaInfoEmpty() {
		return mediaInfoDao.checkEmpty();
	}

	/**
	 * Clears the per-item select flags before emptying the lists so items still held by the
	 * adapters don't show as checked later. It also sets editMode to false, which is why onResume
	 * only re-enters edit mode when something sets the flag again.
	 */
	final void exitEditMode() {

		if (selectedHistoryItems.size() > 0) {
			MediaInfo mediaInfo = null;
			for (Iterator iterator = selectedHistoryItems.iterator(); iterator
					.hasNext();) {
				mediaInfo = (MediaInfo) iterator.next();
				mediaInfo.setSelectHistroyDel(false);

			}
			selectedHistoryItems.clear();
		}
		if (selectedItems != null && selectedItems.size() > 0) {
			MediaInfo mediaInfo = null;
			for (Iterator iterator = selectedItems.iterator(); iterator
					.hasNext();) {
				mediaInfo = (MediaInfo) iterator.next();
				mediaInfo.setSelectDel(false);

			}
			selectedItems.clear();

		}
		// History tab shows only the right icon; every other tab shows only the left one, the same
		// rule initViews applies.
		if (currentTab == TYPE_HISTORY) {
			iconLeft.setVisibility(View.GONE);
			iconRight.setVisibility(View.VISIBLE);

		} else {
			iconLeft.setVisibility(View.VISIBLE);
			iconRight.setVisibility(View.GONE);
		}
		selectionActive = false;
		editMode = false;
		selectAllButton.setText(R.string.btn_select_all);
		headerText.setVisibility(View.VISIBLE);
		editButton.setText(R.string.btn_edit);
		deleteButton.setVisibility(View.GONE);
		selectAllButton.setVisibility(View.GONE);
		headerIcon.setVisibility(View.VISIBLE);
		uiHandler.sendEmptyMessage(23);
	}

	/**
	 * Deletes history records on a separate thread; an empty selection only shows a toast.
	 */
	void deleteItems(List items) {
		if (items.size() > 0) {
			new DeleteHistoryRecordsThread(this, items).start();
		} else
			Toast.makeText(this, R.string.text_del_info, Toast.LENGTH_SHORT)
					.show();
	}

	/**
	 * Clears dataReady before starting the delete thread; markReady is package-visible so code
	 * outside this class can set it back.
	 */
	final void deleteSelectedFiles() {
		if (selectedItems.size() > 0) {
			markNotReady();
			new DeleteMediaFilesThread(this).start();
		} else
			Toast.makeText(this, R.string.text_del_info, Toast.LENGTH_SHORT)
					.show();

	}

	@SuppressWarnings("unchecked")
	private void toggleHistorySelection(MediaInfo item, View arg1) {
		Log.i("PadLocalFileActivity",
				"delHistoryList click:" + selectedHistoryItems.size());
		// A second click on a selected item deselects it; the contains check keeps the list free
		// of duplicates when selecting.
		if (item.isSelectHistoryDel()) {

			selectedHistoryItems.remove(item);
			item.setSelectHistroyDel(false);
		} else {
			item.setSelectHistroyDel(true);
			if (!selectedHistoryItems.contains(item))
				selectedHistoryItems.add(item);
		}

	}

	@SuppressWarnings("unchecked")
	private void toggleMediaSelection(MediaInfo info, View arg1) {
		if (info.isSelectDel()) {
			selectedItems.remove(info);
			info.setSelectDel(false);
		} else {
			info.setSelectDel(true);
			if (!selectedItems.contains(info))
				selectedItems.add(info);
		}

	}

	/**
	 * Order matters: the header texts and click listeners are set only after scrollLayout is found
	 * and moved to the screen whose index equals currentTab.
	 */
	private void initViews() {
		checkNameSortOrder();
		checkTimeSortOrder();

		if (currentTab == TYPE_HISTORY) {
			iconLeft.setVisibility(View.GONE);
			iconRight.setVisibility(View.VISIBLE);
		} else {
			iconLeft.setVisibility(View.VISIBLE);
			iconRight.setVisibility(View.GONE);
		}
		headerIcon.setVisibility(View.VISIBLE);
		if (displayStyle != 1) {
		}
		headerText.setVisibility(View.VISIBLE);

		// Follows editMode, which onCreate may have taken from the "isEdit" intent extra before
		// this runs.
		editButton.setText(editMode ? R.string.btn_cancel : R.string.btn_edit);
		editButton.setVisibility(View.VISIBLE);
		scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		scrollLayout.setOnMoveListener(new ScrollLayoutListener(this));
		scrollLayout.setToScreen(currentTab);
		updateListHeaders();
		bindClickListeners();
	}

	/**
	 * Tabs 0, 1 and 3 map to their lists; 2 and any other value fall back to historyList.
	 */
	final ArrayList getCurrentList() {
		ArrayList currentList = null;
		switch (currentTab) {
		case TYPE_SEED:
			currentList = seedList;
			break;
		case TYPE_AUDIO:
			currentList = audioList;
			break;
		case TYPE_VIDEO:
			currentList = videoList;
			break;
		default:
			currentList = historyList;
			break;
		}
		return currentList;

	}

	/**
	 * Returns rows whose t_type equals the given type, sorted by t_name ascending.
	 */
	private List queryMediaInfos(int type, int isScan) {
		return mediaInfoDao.getAllByColomn(null, "t_type" + "=?",
				new String[] { String.valueOf(type) }, "t_name" + " asc", null);

	}

	/**
	 * Left-joins T_HISTORY to T_MEDIA_INFO on the file path, so every history row appears even
	 * when no media row matches. In that case _id and t_pic come from the missing side. The
	 * position field receives the history row id, the type is derived from the path, and hasPic is
	 * set only for a non-empty picture blob.
	 */
	@SuppressWarnings("unchecked")
	private List queryHistoryList() {
		List list = new ArrayList();
		Cursor mCursor = this
				.database
				.query("select history._id as historyId ,history.movieName as movieName,history.moviePath as moviePath,history.playProgress as playProgress,history.durationTime as durationTime,history.createTime as createTime ,media_infor.t_pic as t_pic ,media_infor._id as _id from T_HISTORY as history left join T_MEDIA_INFO as media_infor on history.moviePath = media_infor.t_path",
						null);
		Log.i("PadLocalFileActivity", "mHistoryCursor:" + mCursor.getCount());
		if (mCursor.moveToFirst()) {
			do {
				HistoryMediaInfo info = new HistoryMediaInfo();
				int columnIndex = mCursor.getColumnIndex("_id");
				if (columnIndex != -1) {
					info.setId(mCursor.getLong(columnIndex));
				}
				columnIndex = mCursor.getColumnIndex("historyId");
				if (columnIndex != -1) {
					info.setPosition(mCursor.getInt(columnIndex));
				}

				columnIndex = mCursor.getColumnIndex("movieName");
				if (columnIndex != -1) {
					info.setName(mCursor.getString(columnIndex));
				}

				columnIndex = mCursor.getColumnIndex("moviePath");
				if (columnIndex != -1) {
					String _path = mCursor.getString(columnIndex);
					int _type = FileUtility.getFileType(_path);
					info.setPath(_path);
					info.setType(_type);
				}

				columnIndex = mCursor.getColumnIndex("durationTime");
				if (columnIndex != -1) {
					info.setDuration(mCursor.getInt(columnIndex));
				}

				columnIndex = mCursor.getColumnIndex("playProgress");
				if (columnIndex != -1) {
					info.setPlayedDuration(mCursor.getInt(columnIndex));
				}
				columnIndex = mCursor.getColumnIndex("t_pic");
				if (columnIndex != -1) {
					byte[] _pic = mCursor.getBlob(columnIndex);
					if (_pic != null && _pic.length > 0) {
						info.setHasPic(true);
					}
				}

				columnIndex = mCursor.getColumnIndex("createTime");
				if (columnIndex != -1) {
					Log.i("MediaInfoDao", "history data : "
							+ mCursor.getString(columnIndex));
					// createTime is stored as text and parsed with the "yyyy-MM-dd HH:mm:ss"
					// pattern.
					info.setCreateDate(CoolTools.parseDate(
							mCursor.getString(columnIndex),
							"yyyy-MM-dd HH:mm:ss"));
				}

				list.add(info);
			} while (mCursor.moveToNext());
		}

		if (mCursor != null)
			mCursor.close();
		return list;
	}

	/**
	 * Created lazily on first request and reused until ReleaseResource nulls it.
	 */
	final ReadMediaInfoThread getReadMediaThread() {
		if (readThread == null)
			readThread = new ReadMediaInfoThread();
		return readThread;
	}

	class ReadMediaInfoThread extends Thread {
		private boolean stopFlag = false;
		private boolean started = false;

		public void run() {

		}

		/**
		 * Starts itself from the constructor, so callers just construct it; a new thread is never
		 * alive here, so start always runs.
		 */
		public ReadMediaInfoThread() {
			if (!isAlive()) {
				Log.i("PadLocalFileActivity",
						"==========================ReadMediaInfoThread---run......----");
				start();
			}
		}

		public void setStopFlag(boolean flag) {
			stopFlag = flag;
		}

		/**
		 * Walks the batch backwards, first removing any equal entry already queued, so an item is
		 * queued at most once and ends up at the back. If anything is queued, waiters on this
		 * thread's monitor are woken.
		 */
		@SuppressWarnings("unchecked")
		public void updateScanList(List data) {
			for (int i = data.size() - 1; i >= 0; i--) {
				MediaInfo info = (MediaInfo) data.get(i);
				if (pendingScanList.contains(info))
					pendingScanList.remove(info);
				// unscanned videos are queued for reading
				if (1 == info.getType()
						&& 0 == info.getScan()) {
					pendingScanList.add(info);
				}
			}
			if (pendingScanList != null && pendingScanList.size() > 0) {
				synchronized (ReadMediaInfoThread.this) {
					ReadMediaInfoThread.this.notifyAll();
				}
			}
		}
	}

	/**
	 * Edit mode is checked first, so selection works even for entries whose file is gone.
	 * Otherwise http paths play as given, existing local files play, and a missing file opens
	 * dialog 259.
	 */
	private void historyItemClick(int position, MediaInfo mediaInfo, int type,
			View arg1) {
		Log.i("PadLocalFileActivity", "historyItemClick");
		if (editMode) {
			toggleHistorySelection(mediaInfo, arg1);
		} else if (mediaInfo.getPath().startsWith("http://")) {
			playPath(mediaInfo.getPath());
		} else if (new File(mediaInfo.getPath()).exists()) {
			playMediaInfo(mediaInfo, position, type);
		} else {
			showDialog(259);
		}
	}

	/**
	 * The constructor submits itself to executor, so "new InitialScanTask()" is the whole call;
	 * executor must already exist.
	 */
	class InitialScanTask implements Runnable {
		public InitialScanTask() {
			executor.execute(this);
		}

		public void run() {
			sendListMessage(true, scanWhat);
			PadLocalFileActivity.scanPending = false;
		}
	}

	/**
	 * Self-submitting like InitialScanTask; posts 260 before and 261 after the three list queries
	 * so the handler can bracket the load.
	 */
	class MediaLoadTask implements Runnable {
		public MediaLoadTask() {
			executor.execute(this);
		}

		public void run() {
			Log.i("PadLocalFileActivity",
					"--------------LoadMediaDataService----start------------");
			uiHandler.sendEmptyMessage(260);
			loadAllTypes();
			uiHandler.sendEmptyMessage(261);
			Log.i("PadLocalFileActivity",
					"--------------LoadMediaDataService----end--------------");
		}

	}

	/**
	 * With an empty media table it posts 260 and starts a scan with isScan false; otherwise it
	 * loads the stored lists in the background and scans with isScan true.
	 */
	private void startLoading() {
		if (isMediaInfoEmpty()) {
			uiHandler.sendEmptyMessage(260);
			startSdCardScan(false);
		} else {
			new MediaLoadTask();
			startSdCardScan(true);
		}

	}

	private void applySortOrder() {
		MediaInfo.sortName = PadLocalFileActivity.sortNameOrder;
		MediaInfo.sortTime = PadLocalFileActivity.sortTimeOrder;
	}

	/**
	 * Every list view shares this activity as click listener; onItemClick then tells the tabs
	 * apart through currentTab, not the parent view.
	 */
	private void initAdapters() {
		audioListView.setAdapter(audioAdapter);
		audioListView.setOnItemClickListener(this);
		seedListView.setAdapter(seedAdapter);
		seedListView.setOnItemClickListener(this);
		videoListView.setAdapter(videoAdapter);
		videoListView.setOnItemClickListener(this);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(this);
		initViews();
	}

	/**
	 * Three queries run in sequence on the calling executor thread, posting what 17, 18 and 19 in
	 * that order.
	 */
	private void loadAllTypes() {
		sendListMessage(true, TYPE_AUDIO);
		sendListMessage(true, TYPE_HISTORY);
		sendListMessage(true, TYPE_VIDEO);
	}

	/**
	 * History adapter is the fallback for tab 2 and any unmatched tab.
	 */
	public MediaListAdapter getCurrentAdapter() {
		int currentTab = getCurrentTab();
		if (currentTab == TYPE_AUDIO) {
			return (MediaListAdapter) audioAdapter;
		} else if (currentTab == TYPE_SEED) {
			return (MediaListAdapter) seedAdapter;
		} else if (currentTab == TYPE_VIDEO) {
			return (MediaListAdapter) videoAdapter;
		}
		return (MediaListAdapter) historyAdapter;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * Adapter over one of the activity's lists; thumbnails come from the database through a
	 * SyncImageLoader that this adapter owns and frees in releaseLoader.
	 */
	class MediaListAdapter extends BaseAdapter {
		AbsListView listView;
		SyncImageLoader.OnImageLoadListener imageLoadListener = new ImageLoadCallback(
				this);
		AbsListView.OnScrollListener scrollListener = new ListScrollListener(
				this);
		private ArrayList dataList;
		private LayoutInflater inflater;
		private int tabType;
		private SyncImageLoader imageLoader;

		public MediaListAdapter(ArrayList list, int type) {
			this.dataList = list;
			this.inflater = LayoutInflater.from(PadLocalFileActivity.this);
			this.tabType = type;
			this.imageLoader = new SyncImageLoader(database);
		}

		/**
		 * Builds HTML "played / total", with the played part coloured; getView renders it through
		 * Html.fromHtml.
		 */
		private String buildDurationText(MediaInfo info) {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<font color='#669966'>")
					.append(CoolTools.parseDuration(info.getPlayedDuration()))
					.append("</font>").append(" / ")
					.append(CoolTools.parseDuration(info.getDuration()));
			return sbf.toString();
		}

		/**
		 * Each part is added only when non-zero. Example: duration 0, width 1280, height 720 and
		 * size 0 give "1280x720  ".
		 */
		private String buildInfoText(MediaInfo info) {
			StringBuffer sbf = new StringBuffer();
			if (info.getDuration() != 0) {
				sbf.append(CoolTools.parseDuration(info.getDuration()));
				sbf.append("  ");
			}

			if (info.getWidth() != 0 && info.getHeight() != 0) {
				sbf.append(info.getWidth()).append("x").append(info.getHeight());
				sbf.append("  ");
			}

			if (info.getSize() != 0) {
				sbf.append(info.getSizeValue());
			}

			if (info.getFolderFileNum() != 0) {
				sbf.append(info.getFolderFileNum())
						.append(" "
								+ PadLocalFileActivity.this
										.getString(R.string.text_file_count));
			}
			return sbf.toString();
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int arg0) {
			return getMediaInfo(arg0);
		}

		public MediaInfo getMediaInfo(int arg0) {
			return (MediaInfo) dataList.get(arg0);
		}

		/**
		 * Ids are list positions, not database ids.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Positions past the end return no view.
			if (position > dataList.size()) {
				convertView = null;
				return convertView;
			}
			MediaInfo info = (MediaInfo) dataList.get(position);

			if (convertView == null)
				holder = new ViewHolder();

			// The row view is tagged with the database id of its item.
			if (info != null)
				convertView.setTag(info.getId());
			if (editMode) {
				holder.checkView.setVisibility(View.VISIBLE);
				if (tabType == TYPE_HISTORY) {
					if (!info.isSelectHistoryDel()) {
					}
				} else if (!info.isSelectDel()) {
				}
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
			// Thumbnails load only for type 1 items that have a stored picture; the position goes
			// along so the callback can find the row. Other types get a transparent background.
			if (1 == info.getType()) {
				if (info.hasPic()) {
					Log.d("PadLocalFileActivity",
							"has picture load from database "
									+ info.getPath());
					imageLoader.loadImage(info.getId(), position,
							imageLoadListener);
				}
			} else {
				if (2 != info.getType() && 3 != info.getType()) {
				}
				holder.thumbView.setBackgroundColor(0);
			}
			if (info.getFolderFileNum() > 0) {
				holder.nameView.setText(info.getName());
			} else {
				holder.nameView.setText(info.getName());
			}
			String text = "";
			if (tabType == TYPE_HISTORY) {
				text = buildDurationText(info);
			} else {
				text = buildInfoText(info);
			}
			holder.infoView.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the row height the same when there is no text.
			if (CoolTools.isBlank(text))
				holder.infoView.setVisibility(View.INVISIBLE);
			else
				holder.infoView.setText(Html.fromHtml(text));
			return convertView;
		}

		public ArrayList getDataList() {
			return dataList;
		}

		public void releaseLoader() {
			if (imageLoader != null)
				imageLoader.release();
		}

		/**
		 * Attaches the adapter's scroll listener; onCreate does this only for the audio and
		 * history adapters.
		 */
		public void setListView(AbsListView listView) {
			this.listView = listView;
			if (this.listView != null)
				this.listView.setOnScrollListener(scrollListener);
		}

		public final class ViewHolder {
			public ImageView checkView, thumbView;
			public TextView infoView;
			public AlwaysMarqueeTextView nameView;
		}

	}

	@SuppressWarnings("unchecked")
	void appendToList(List tobeList, List appendList, boolean boo) {
		Log.i("PadLocalFileActivity", "resetListView");

		if (appendList != null && appendList.size() > 0)
			tobeList.addAll(appendList);
	}

	/**
	 * Re-reads the external path on every call; with no card it only shows a toast. Otherwise it
	 * keeps the listener so onPause, onResume and ReleaseResource can control it.
	 */
	void startSdCardScan(boolean isScan) {
		CoolTools.EXTERNAL_PATH = CoolTools.getExternalPath();
		if (CoolTools.isBlank(CoolTools.EXTERNAL_PATH))
			Toast.makeText(this, R.string.text_no_sdcard, Toast.LENGTH_SHORT)
					.show();
		else {
			sdCardListener = new SDCardListener(getApplicationContext(),
					CoolTools.EXTERNAL_PATH, uiHandler, isScan);
			executor.execute(sdCardListener);
		}
	}

	@Override
	public void onClick(View arg0) {
		Log.i("PadLocalFileActivity", "getCurListView:" + getCurrentTab());
	}

	/**
	 * Only the four known tabs set texts; any other value leaves the previous ones.
	 */
	final void updateListHeaders() {
		if (this.currentTab == TYPE_AUDIO) {
			headLeftText.setVisibility(View.VISIBLE);
			headRightText.setVisibility(View.VISIBLE);
			headLeftText.setText(R.string.text_list_head_audio);
			headRightText.setText(R.string.text_list_head_history);
		} else if (this.currentTab == TYPE_SEED) {
			headLeftText.setVisibility(View.VISIBLE);
			headRightText.setVisibility(View.VISIBLE);
			headLeftText.setText(R.string.text_list_head_seed);
			headRightText.setText(R.string.text_list_head_video);
		} else if (this.currentTab == TYPE_HISTORY) {
			headLeftText.setVisibility(View.VISIBLE);
			headRightText.setVisibility(View.VISIBLE);
			headLeftText.setText(R.string.text_list_head_video);
			headRightText.setText(R.string.text_list_head_seed);
		} else if (this.currentTab == TYPE_VIDEO) {
			headLeftText.setVisibility(View.VISIBLE);
			headRightText.setVisibility(View.VISIBLE);
			headLeftText.setText(R.string.text_list_head_history);
			headRightText.setText(R.string.text_list_head_audio);
		}
	}

	final void markReady() {
		dataReady = true;
	}

	private void markNotReady() {
		dataReady = false;
	}

	final void updateEmptyViews() {
		toggleEmptyView(seedList, seedEmptyText);
		toggleEmptyView(historyList, historyEmptyText);
		toggleEmptyView(audioList, audioEmptyText);
		toggleEmptyView(videoList, videoEmptyText);
	}

	/**
	 * The hint shows only when showEmptyHint is set and the list is null or empty.
	 */
	void toggleEmptyView(List list, View view) {
		if (showEmptyHint && (list == null || list.isEmpty())) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private void bindClickListeners() {
		headerIcon.setOnClickListener(this);
		iconLeft.setOnClickListener(this);
		iconRight.setOnClickListener(this);

		deleteButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		editButton.setOnClickListener(this);

	}

	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
	}

	/**
	 * Order matters: database, DAO and executor come first because startLoading uses them;
	 * adapters must exist before initAdapters binds them; the intent's edit flag must be read
	 * before initViews picks the button label.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Log.i("PadLocalFileActivity", "onCreate");

		justCreated = true;
		displayStyle = PlayerApplication.mUserBehavior.getInt(
				"localFile_displayStyle", 0);

		database = DBUtil.getInstance(getApplicationContext());
		// mediaInfoDao is static, so the newest instance's DAO is shared by all instances.
		mediaInfoDao = new MediaInfoDao(database);
		settings = PlayerApplication.mSettings;
		executor = Executors.newCachedThreadPool();
		firstScanFinished = settings.getBoolean("FITST_SCAN_FINISH", false);
		audioAdapter = new MediaListAdapter(audioList, TYPE_AUDIO);
		seedAdapter = new MediaListAdapter(seedList, TYPE_SEED);
		videoAdapter = new MediaListAdapter(videoList, TYPE_VIDEO);
		historyAdapter = new MediaListAdapter(historyList, TYPE_HISTORY);

		Intent myIntent = getIntent();
		if (null != myIntent) {
			editMode = myIntent.getBooleanExtra("isEdit", false);
		}
		initAdapters();

		((MediaListAdapter) audioAdapter).setListView(audioListView);
		((MediaListAdapter) historyAdapter).setListView(historyListView);
		startLoading();
	}

	/**
	 * Dialog ids 257 and 258 get confirm and cancel buttons; 259 has only a confirm button; any
	 * other id gets the default message and no buttons.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(this);
		int messageId = R.string.dialog_default_message;

		switch (id) {
		case 258:
			messageId = R.string.msg_remove_history;
			builder.setPositiveButton(R.string.dialog_positive_button,
					new DeleteHistoryConfirmListener(
							PadLocalFileActivity.this)).setNegativeButton(
					R.string.btn_cancel,
					new DismissDialogListener(
							PadLocalFileActivity.this));
			break;
		case 257:
			messageId = R.string.msg_remove_media_file;
			builder.setPositiveButton(R.string.dialog_positive_button,
					new DialogRefreshListener(
							PadLocalFileActivity.this)).setNegativeButton(
					R.string.btn_cancel,
					new DialogDismissListener(
							PadLocalFileActivity.this));
			break;
		case 259:
			messageId = R.string.text_file_remove;
			builder.setPositiveButton(R.string.dialog_positive_button,
					new RemoveFileConfirmListener(
							PadLocalFileActivity.this));
			break;
		}
		return builder.setTitle(R.string.dialog_title_info)
				.setMessage(messageId).create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("PadLocalFileActivity", " PadLocalFileActivity onDestroy called!");
		ReleaseResource();
	}

	/**
	 * No SD card means only a toast. Otherwise the position is looked up in the current tab's
	 * adapter, and history clicks follow a different path from media clicks.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Log.i("PadLocalFileActivity", "onItemClick");
		if (!CoolTools.checkSDPath())
			Toast.makeText(this, R.string.text_no_sdcard, Toast.LENGTH_SHORT)
					.show();
		else {
			MediaListAdapter adapter = getCurrentAdapter();
			MediaInfo info = adapter.getMediaInfo(position);
			int type = getCurrentTab();
			Log.i("PadLocalFileActivity", "onItemClick type" + type);
			if (TYPE_HISTORY == type) {
				historyItemClick(position, info, type, view);
			} else {
				mediaItemClick(position, info, type, view);
			}

		}
	}

	/**
	 * A missing file opens dialog 259, is deleted from the database by path and removed from the
	 * visible list. Because isFile is then false, nothing else happens; directories are likewise
	 * ignored.
	 */
	private void mediaItemClick(int position, MediaInfo info, int type, View view) {
		Log.i("PadLocalFileActivity", "mediaItemClick");
		File mediaFile = new File(info.getPath());

		if (!mediaFile.exists()) {
			showDialog(259);
			mediaInfoDao.deleteByPath(mediaFile.getPath());
			getCurrentAdapter().getDataList().remove(position);
			getCurrentAdapter().notifyDataSetChanged();
		}
		if (mediaFile.isFile()) {
			if (!editMode) {
				playMediaInfo(info, position, type);

			} else
				toggleMediaSelection(info, view);
		}
	}

	/**
	 * Static so other code can stop playback without an instance; after clearing events and
	 * stopping preview creation it calls getEvent with a 600 ms timeout.
	 */
	public static void stopPlaybackAndPreview() {
		playbackStopped = true;
		NativePlayerN.getInstance().clearEvent();
		NativePlayerN.getInstance().stopCreatePreview();
		NativePlayerN.getInstance().getEvent(600L, TimeUnit.MILLISECONDS);
	}

	private void playPath(String path) {
		JavaScriptUtil.gotoPlay(path, this);

	}

	private void playMediaInfo(MediaInfo mInfo, int position, int type) {
		playLocalFile(mInfo.getPath());
	}
	
	/**
	 * Types 1 and 2 play through a file URI string; type 3 is parsed for an inner play path, and a
	 * null result shows a toast instead. Other types do nothing.
	 */
	private void playLocalFile(String playPath){
		switch (FileUtility.getFileType(playPath)) {
		case 1:
			JavaScriptUtil.gotoPlay(Uri.fromFile(new File(playPath)).toString(), this);
			break;
		case 2:
			JavaScriptUtil.gotoPlay(Uri.fromFile(new File(playPath)).toString(), this);
			break;
		case 3:
			String mvPath = CoolTools.parsePlayPathFromCoolSeedFile(playPath);
			if (mvPath == null) {
				Toast.makeText(this, R.string.text_can_not_parse_seed_file,
						Toast.LENGTH_SHORT).show();
				return;
			}
			playPath(mvPath);
			break;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("PadLocalFileActivity", "onNewIntent ");
		super.onNewIntent(intent);
	}

	/**
	 * commit writes the display style synchronously. Leaving edit mode here resets all selections,
	 * and the card listener is told to wait until onResume clears the flag.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d("PadLocalFileActivity", "onPause called");
		SharedPreferences.Editor behaviorEditor = PlayerApplication.mUserBehavior.edit();
		behaviorEditor.putInt("localFile_displayStyle", displayStyle);
		behaviorEditor.commit();
		exitEditMode();
		PadLocalFileActivity.stopPlaybackAndPreview();
		if(sdCardListener!=null)
			sdCardListener.setWaitFlag(true);
	}

	@Override
	public void onRestart() {
		Log.d("PadLocalFileActivity", "onRestart called");
		super.onRestart();
	}

	/**
	 * The scan task is submitted only while the static scanPending is still set.
	 */
	@Override
	protected void onResume() {
		Log.i("PadLocalFileActivity", "onResume");
		super.onResume();
		applySortOrder();
		if (PadLocalFileActivity.scanPending) {
			new InitialScanTask();
		}

		if (editMode) {
			enterEditMode();
		}
		
		// The first resume after onCreate leaves playbackStopped as it is; later resumes reset it
		// to false.
		if(justCreated)
			justCreated = false;
		else {
		playbackStopped =false;
		}
		if(sdCardListener!=null)
		sdCardListener.setWaitFlag(false);
	}

	/**
	 * Receivers are registered here and unregistered in onStop, so each start/stop cycle is
	 * balanced. Mount broadcasts carry file URIs, so the filter needs the "file" scheme to match
	 * them.
	 */
	@Override
	public void onStart() {
		Log.d("PadLocalFileActivity", "onStart called");
		super.onStart();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		registerReceiver(mediaMountReceiver, intentFilter);
		IntentFilter intentFilter1 = new IntentFilter("SD_CARD_REFRESH_MEDIA");
		intentFilter1.addAction("SD_CARD_REFRESH_MEDIA");
		registerReceiver(sdCardRefreshReceiver, intentFilter1);
	}

	@Override
	public void onStop() {
		Log.d("PadLocalFileActivity", "onStop called");
		if (this.readThread == null || mediaMountReceiver != null) {
			unregisterReceiver(mediaMountReceiver);
		}
		if (sdCardRefreshReceiver != null)
			unregisterReceiver(sdCardRefreshReceiver);
		super.onStop();
	}

	/**
	 * Sets the read thread's stop flag and wakes it under its own monitor, since notifyAll
	 * requires holding that lock. It also stops the card listener, shuts down the executor and
	 * clears the selection. Queued executor tasks may still finish after shutdown, but no new ones
	 * are accepted. Finally the image loaders of all four adapters are freed.
	 */
	@Override
	public void ReleaseResource() {
		Log.i("PadLocalFileActivity", "interface releaseResource");
		if (readThread != null) {
			readThread.setStopFlag(true);
			synchronized (readThread) {
				readThread.notifyAll();
			}
		}
		readThread = null;
		if(sdCardListener!=null)
		{
			sdCardListener.setExitFlag(true);
			sdCardListener.stopWatching();
		}
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		if (this.selectedItems != null) {
			this.selectedItems.clear();
		}
		if (this.audioAdapter != null)
			((MediaListAdapter) this.audioAdapter).releaseLoader();
		if (this.historyAdapter != null)
			((MediaListAdapter) this.historyAdapter).releaseLoader();
		if (this.seedAdapter != null)
			((MediaListAdapter) this.seedAdapter).releaseLoader();
		if (this.videoAdapter != null)
			((MediaListAdapter) this.videoAdapter).releaseLoader();

	}

}
