/*
 * Activity for browsing local folders and opening a media file for playback. LoadFilesTask reads a
 * directory in the background through createItem and loadDirectory. These build a FileItem whose
 * sorted folders and files lists hold the entries passing mediaFilter, and onPostExecute then
 * makes that item currentDir. FileListAdapter reads currentDir directly, folders first. Tapping a
 * folder loads it, tapping a file hands a URI to the player, and Back climbs toward the first
 * loaded root.
 */
package com.nordelor.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.FileUtility;
import com.nordelor.player.util.JavaScriptUtil;
import com.nordelor.player.util.MediaFilter;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.view.QImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocalFileManager extends Activity implements
		 View.OnClickListener, AdapterView.OnItemClickListener  {

	private ListView listView;

	private FileListAdapter adapter = new FileListAdapter();

	private LoadFilesTask loadTask;

	private FileItem currentDir;

	/**
	 * Root of the first load; null until LoadFilesTask sets it, and Back stops climbing at this
	 * path.
	 */
	private String currentPath = null;

	private TextView pathView;

	/**
	 * Icon size in pixels, set from screen density in onCreate.
	 */
	private int itemHeight, itemWidth;

	MediaFilter mediaFilter = new MediaFilter(false);
	Comparator comparator = new LocalFileComparator(this);

	/**
	 * Reads the directory off the UI thread; currentDir is swapped only in onPostExecute, after
	 * the new item is fully loaded.
	 */
	class LoadFilesTask extends AsyncTask {

		final LocalFileManager activity;
		final LocalFileManager hostActivity = LocalFileManager.this;

		/**
		 * Uses the first argument, except on the first load when currentPath is null: then the
		 * storage path from CoolTools, or "/" if none is found, becomes both root and target.
		 */
		protected FileItem resolveDirectory(String as[]) {
			String s;
			// the first load starts at the storage root
			if (activity.currentPath == null) {
				currentPath = CoolTools.findStoragePath();
				if (currentPath == null)
					currentPath = "/";
				s = currentPath;
			} else {
				s = as[0];
			}
			return createItem(s, true);
		}

		/**
		 * Scrolls to the top so a newly loaded folder opens at its start.
		 */
		protected void showResult(FileItem fileitem) {
			currentDir = fileitem;
			pathView.setText(currentDir.path);
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}

		protected Object doInBackground(Object aobj[]) {
			return resolveDirectory((String[]) aobj);
		}

		protected void onPostExecute(Object obj) {
			showResult((FileItem) obj);
		}

		protected void onPreExecute() {
			adapter.notifyDataSetInvalidated();
		}

		LoadFilesTask() {
			super();
			activity = LocalFileManager.this;
		}
	}

	/**
	 * Setting "0" follows the sensor, "1" forces landscape and "2" portrait; other numbers leave
	 * the orientation unchanged, and a non-numeric value makes the Integer constructor throw
	 * NumberFormatException.
	 */
	public void applyOrientation() {
		Integer settings_orientation_flags = new Integer(
				PlayerApplication.mSettings.getString(
						"Screen_Orientation", "0"));
		switch (settings_orientation_flags) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case 1: // '\001'
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2: // '\002'
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}
	}

	/**
	 * Each entry passing mediaFilter becomes a child linked back to this item and goes into
	 * folders or files, then both lists are sorted. A path that is not a directory, cannot be
	 * listed or has no matching entries leaves the lists untouched.
	 */
	private void loadDirectory(FileItem fileItem) {
		File file = new File(fileItem.path);
		if (!file.isDirectory()) {
			return;
		}

		File list[] = file.listFiles(mediaFilter);
		if (list == null || list.length <= 0) {
			return;
		}

		fileItem.files.clear();
		fileItem.folders.clear();
		for (int i = 0; i < list.length; i++) {
			FileItem fileItemNew = new FileItem();
			File f = list[i];
			fillItem(fileItemNew, f);
			fileItemNew.parent = fileItem;
			if (f.isDirectory()) {
				fileItem.folders.add(fileItemNew);
			} else {
				fileItem.files.add(fileItemNew);
			}
		}
		Collections.sort(fileItem.folders, comparator);
		Collections.sort(fileItem.files, comparator);
	}

	/**
	 * Starts a task only when none exists or the last one has finished; a request made while a
	 * load is pending or running is dropped.
	 */
	private void startLoad(String path) {
		if (loadTask == null
				|| loadTask.getStatus() != android.os.AsyncTask.Status.RUNNING
				&& loadTask.getStatus() != android.os.AsyncTask.Status.PENDING) {
			loadTask = new LoadFilesTask();
			loadTask.execute(new String[] { path });
		}
	}

private void initViews() {
		setContentView(R.layout.local_file_manager);
		TextView title = (TextView) findViewById(R.id.title_bar_with_button_text);
		title.setText(getResources().getString(R.string.local_file_mgr_title));
		QImageView btnBack = (QImageView) findViewById(R.id.title_bar_with_button_btnBack);
		btnBack.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.local_file_mgr_listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pathView = (TextView) findViewById(R.id.local_file_mgr_txtPath);
		pathView.setText(currentPath);
 
	}

	/**
	 * Size text and icon type are set only for files, so directories keep the FileItem default
	 * icon type 4, the folder icon.
	 */
	public void fillItem(FileItem fileitem, File file) {
		fileitem.name = file.getName();
		fileitem.setDirectory(file.isDirectory());
		fileitem.path = file.getPath();
		if (!fileitem.directory) {
			fileitem.sizeText = CoolTools.parseFileSizeF(file.length());
			fileitem.iconType = FileUtility.getFileType(fileitem.name);
		}
	}

	/**
	 * The parent holds only name and path, enough for Back to reload it; a path with no parent
	 * file, such as "/", gets none.
	 */
	public FileItem createItem(String path, boolean flag) {
		File file = new File(path);
		FileItem fileitem = new FileItem();
		fillItem(fileitem, file);
		if (file.getParentFile() != null) {
			fileitem.parent = new FileItem();
			fillItem(fileitem.parent, file.getParentFile());
		}
		if (flag) {
			loadDirectory(fileitem);
		}
		return fileitem;
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.title_bar_with_button_btnBack) {
			finish();
		}

	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		initViews();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// 60 and 66 dp in pixels; at density 1.5 this gives 90 by 99.
		itemHeight = (int) (displaymetrics.density * 60F);
		itemWidth = (int) (displaymetrics.density * 66F);

		// currentPath is still null here, so this first load resolves the storage root.
		startLoad(currentPath);
	}
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		FileItem fileitem = (FileItem) adapter.getItem(i);
		if (fileitem.directory) {
			startLoad(fileitem.path);
			return;
		}
		else{
			String path = fileitem.path;
			if (!path.startsWith("http://")) {
				path = Uri.fromFile(new File(path)).toString();
			}
			JavaScriptUtil.gotoPlay(path, false, this);
			return;
		}
	} 
	/**
	 * Before any directory is loaded, or for an item without a parent, the key gets the default
	 * handling.
	 */
	public boolean onKeyDown(int i, KeyEvent keyevent) {
		// back navigates to the parent folder until the root path is reached
		if (i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_DOWN && currentDir != null
				&& currentDir.parent != null
				&& !currentDir.path.equals(currentPath)) {
			startLoad(currentDir.parent.path);
			return true;
		} else {
			return super.onKeyDown(i, keyevent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		applyOrientation();
	}

	/**
	 * Node of the browsed tree; only directory nodes own folders and files lists, while file nodes
	 * carry size text and icon type.
	 */
	public class FileItem {

		final LocalFileManager activity;
		final LocalFileManager hostActivity;
		public FileItem parent;

		public ArrayList files;

		public ArrayList folders;

		public int iconType;

		public boolean directory;

		public String name;

		public String path;

		public String sizeText;

		/**
		 * Lists are created the first time an item is marked a directory; file items keep null
		 * lists, which getCount checks for.
		 */
		public void setDirectory(boolean flag) {
			if (flag && files == null) {
				files = new ArrayList(20);
				folders = new ArrayList(20);
			}
			directory = flag;
		}

		public FileItem() {
			super();
			activity = LocalFileManager.this;
			hostActivity = LocalFileManager.this;
			iconType = 4;
			sizeText = "";
		}
	}
	/**
	 * Count stays zero until the first load sets currentDir.
	 */
	private class FileListAdapter extends BaseAdapter {

    @Override
 		public int getCount() { 
 			int count = 0;
 			if (currentDir != null) {
 				if (currentDir.folders != null)
 					count += currentDir.folders.size();
 				if (currentDir.files != null)
 					count += currentDir.files.size();
 			}
 			return count;
 		} 
 		/**
 		 * With 3 folders and 5 files, position 4 maps to files.get(1).
 		 */
 		@Override
 		public Object getItem(int position) { 
 			// folders are listed before files
 			return (currentDir.folders == null) ? currentDir.files.get(position)
 					: ((position < currentDir.folders.size()) ? currentDir.folders
 							.get(position) : currentDir.files.get(position
 							- currentDir.folders.size())); 
 		} 
 		@Override
 		public long getItemId(int position) { 
 			return 0;
 		}

 		/**
 		 * Rows are inflated and sized only when no recycled view is passed; the tagged ViewHolder
 		 * spares recycled rows the findViewById lookups.
 		 */
 		@Override
 		public View getView(int position, View convertView, ViewGroup parent) { 
 			View v = convertView;
 			if (v == null) {
 				v = getLayoutInflater().inflate(
 						R.layout.local_file_mgr_list_item, null);
 				ViewHolder holder = new ViewHolder();
 				holder.icon = (ImageView) v.findViewById(R.id.item_icon);
 				holder.info = (TextView) v.findViewById(R.id.item_info);
 				holder.title = (TextView) v.findViewById(R.id.item_title);
 				holder.size = (TextView) v.findViewById(R.id.item_size);
 				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon
 						.getLayoutParams();
 				params.width = itemWidth;
 				params.height = itemHeight;
 				// -1 is RelativeLayout.TRUE for these verb rules.
 				params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
 				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
 				params.setMargins(2, 2, 2, 2);
 				holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
 				holder.icon.setPadding(10, 10, 10, 10);
 				holder.icon.setLayoutParams(params);
 				v.setTag(holder);
 			}
 			bindView((ViewHolder) v.getTag(), (FileItem) getItem(position));
 			return v;
 		} 
 		private FileListAdapter() {
 			super();
 			activity = LocalFileManager.this;
 			hostActivity = LocalFileManager.this;
 		} 
 		/**
 		 * Types 1 to 4 pick the video, audio, seed or folder drawable; type 0 and unknown types
 		 * set no image.
 		 */
 		public void bindView(ViewHolder holder, FileItem fileItem) {
 			switch (fileItem.iconType) {
 			case 1:
 				holder.icon.setImageResource(R.drawable.ic_video_ordinary);
 				break;
 			case 2:
 				holder.icon.setImageResource(R.drawable.ic_audio_ordinary);
 				break; 
 			case 3:
 				holder.icon.setImageResource(R.drawable.ic_seed_ordinary);
 				break; 
 			case 4:
 				holder.icon.setImageResource(R.drawable.ic_folder_ordinary);
 				break; 
 			case 0:
 			default:
 				break; 
 			}
 			holder.title.setText(fileItem.name);
 			if (fileItem.directory) {
 				holder.size.setText("");
 			} else {
 				holder.size.setText(fileItem.sizeText);
 			}
 		}

		final LocalFileManager activity;

		final LocalFileManager hostActivity;

	}

	public class ViewHolder {

		final LocalFileManager activity;

		public ImageView icon;

		public TextView info;

		public TextView size;

		public TextView title;
		final LocalFileManager hostActivity;

		public ViewHolder() {
			super();
			activity = LocalFileManager.this;
			hostActivity = LocalFileManager.this;
		}
	}
}
