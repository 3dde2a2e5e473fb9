/*
 * Shows the user's P2P download tasks in two lists, unfinished and finished, and lets them play,
 * pause or resume, accelerate, delete, open a URL, or add a task to a logged-in account's cloud
 * folder. onCreate builds the list view, then starts and binds the download service, registers
 * receivers and starts two repeating timers. The connection, timer tasks, receivers and handler
 * are helper objects given this activity, and the non-private methods here (refreshTaskList,
 * queryTaskUpdates, handleBroadcast, requestP2pState, clearTaskLists and others) are the entry
 * points they can reach. refreshTaskList rebuilds both shared lists from the service,
 * queryTaskUpdates refreshes existing entries in place and posts handler messages, and
 * ReleaseResource undoes the setup.
 */
package com.nordelor.player;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.IP2pService;
import com.nordelor.player.util.JavaScriptUtil;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.OnReleaseResource;
import com.nordelor.player.util.P2pServiceUtils;
import com.nordelor.player.util.PlayerActivity;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.db.IMedia;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.view.AbsListActivityView;
import com.nordelor.player.view.AbsListItemView;
import com.nordelor.player.view.AlertDialogHelper;
import com.nordelor.player.view.DownloadView;
import com.nordelor.player.vip.VipLoginActivity;
import com.nordelor.player.vip.VipLoginBroadcastReceiver;
import com.nordelor.player.vip.VipLoginMgr;
import com.nordelor.player.vip.VipStatusChangedBroadcastReceiver;
import com.nordelor.player.vip.cloud.CloudException;
import com.nordelor.player.vip.cloud.CloudItem;
import com.nordelor.player.vip.cloud.CloudManager;
import com.nordelor.player.vip.crypto.MediaFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PadDownloadActivityNew extends PlayerActivity implements
		OnReleaseResource, AbsListActivityView.OnListViewListener {
	/**
	 * Displays both lists, which it tells apart by the keys 769 (unfinished) and 770 (finished).
	 */
	AbsListActivityView listView;
	/**
	 * The most recent add-to-cloud task; onContextItemSelected only starts another when this is
	 * null or FINISHED, so one upload request runs at a time.
	 */
	AddToCloudTask cloudTask;

	IP2pService p2pService = null;

	P2pServiceUtils p2pServiceUtils = null;
	/**
	 * Token returned by bindToService; it is passed back to unbindFromService on mount, unmount
	 * and release.
	 */
	P2pServiceUtils.ServiceToken serviceToken = null;

	/* 下载列表 */
	List downloadingList = Collections.synchronizedList(new ArrayList());
	/**
	 * Both lists are synchronized wrappers, and every clear-and-refill also locks downloadedList,
	 * so that one lock guards the pair as a unit.
	 */
	List downloadedList = Collections.synchronizedList(new ArrayList());
	boolean pendingRefresh = false;

	/**
	 * Set by onCreateContextMenu to the long-pressed entry and its list key (769 or 770), then
	 * read by onContextItemSelected and by handleAddResult after the upload finishes.
	 */
	private IMedia contextMedia;
	private int menuListType;

	/* 网络状态 */
	private boolean networkAvailable = false;
	/**
	 * While false, refreshTaskList and queryTaskUpdates return without calling the service and
	 * requestP2pState broadcasts a state query; the unmount handler sets it false.
	 */
	boolean p2pConnected = false;
	/**
	 * Always true in this class, so deleteLocalFiles removes the directory holding the download
	 * rather than the single file.
	 */
	private boolean stripFileName = true;
	/**
	 * True only between onResume and onPause; queryTaskUpdates checks it so timer ticks while the
	 * activity is in the background skip service queries.
	 */
	private boolean resumed;

	boolean showCompleted = true;
	/**
	 * Created once, lazily, by addToCloud, then shown by onPreExecute and dismissed by
	 * handleAddResult on every upload.
	 */
	ProgressDialog progressDialog;

	/**
	 * queryTaskUpdates posts what=5 and what=6 with a finished MediaInfo, and one empty what=3
	 * after any entry changed.
	 */
	Handler handler = new PadDownloadHandler(this);
	/**
	 * refreshTimer fires first after 500 ms and then every 1000 ms; queryTimer fires at once and
	 * then every 2000 ms. Both are scheduled in startP2pAndReceivers and cancelled in
	 * ReleaseResource.
	 */
	private Timer refreshTimer = new Timer();
	private TimerTask refreshTask = new RefreshTask(this);
	private Timer queryTimer = new Timer();
	private TimerTask queryTask = new HideProgressTask(this);

	ServiceConnection p2pConnection = new DownloadServiceConnection(this);

	/* 广播接收机 */
	private BroadcastReceiver stopP2pReceiver = new P2pStateReceiver(this);
	/**
	 * Registered on the application context for mount and unmount broadcasts, so it must be
	 * removed explicitly in ReleaseResource.
	 */
	private BroadcastReceiver mediaReceiver = new DownloadBroadcastReceiver(
			this);
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);
	/**
	 * Shared ordering for both lists, applied by sortTaskLists.
	 */
	Comparator comparator = new MediaInfoNameComparator(this);

	/**
	 * These two are registered on the activity itself in onCreate and removed in onDestroy, unlike
	 * the receivers registered in startP2pAndReceivers.
	 */
	VipLoginBroadcastReceiver vipLoginReceiver = new VipLoginReceiver(this);

	VipStatusChangedBroadcastReceiver vipStatusReceiver = new PadDownloadVipReceiver(
			this);

	/**
	 * Returns early for a null item or when no network is up, otherwise converts the entry to a
	 * CloudItem and runs it on a new AddToCloudTask. The dialog is not cancelable by the user, so
	 * its cancel listener only runs on a cancel() call.
	 */
	private void addToCloud(MediaInfo info) {
		if (info == null) {
			return;
		}
		if (!CoolTools.isNetworkAvailable(PadDownloadActivityNew.this)) {
			Log.d("COOL_VIP", "addToCloud cause no 3g or wifi  ,return");
			Toast.makeText(this, R.string.dialog_network_not_available, Toast.LENGTH_SHORT).show();
			return ;
		}
		
		CloudItem cloudItem = buildCloudFile(info);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.player_vip_cloud_add_dlg_title);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getResources().getString(R.string.player_vip_dlg_wait));
			progressDialog.setOnCancelListener(new AddToCloudCancelListener(this));
		}
		cloudTask = new AddToCloudTask();
		cloudTask.execute(new CloudItem[] { cloudItem });
	}
	
	/**
	 * Copies the metadata the cloud folder stores; nothing is read back from the cloud here.
	 */
	private CloudItem buildCloudFile(MediaInfo info){
		CloudItem file = new CloudItem();
		file.name = info.getName();
		// The format comes from the text after the last dot, e.g. "movie.mp4" gives pos 5 and
		// "mp4". pos must be above 0, so a name with no dot or only a leading dot keeps the
		// default format, as does any extension that makes ordinalOf throw.
		int pos = file.name.lastIndexOf(".");
		if (pos > 0) {
			// 获取文件的格式
			try {
				file.format = MediaFormat.ordinalOf(file.name.substring(pos + 1));
			} catch (Exception e) {
			}
		}
		// Whole seconds since the epoch, truncated, e.g. 5,999 ms gives 5.
		file.createDate = (int) (new Date().getTime() / 1000L);
		Log.d("COOL_VIP", "convet to CloudFile,createDate :"+file.createDate);
		file.duration = info.getDuration();
		file.hash = info.getHash();
		file.playedDuration = info.getPlayedDuration();
		file.rate = info.getBitrate();
		file.size = info.getSize();
		// Narrowed to short, so dimensions above 32767 would wrap to negative values.
		file.height = (short)info.getHeight();
		file.width = (short)info.getWidth();
		return file;
	}

	/**
	 * A raw AsyncTask: execute hands its CloudItem[] straight through as the varargs array, which
	 * is why doInBackground can cast Object[] back to CloudItem[].
	 */
	class AddToCloudTask extends AsyncTask {
		/**
		 * Returns 0 on success, -100 for a null item, or the CloudException code, which
		 * handleAddResult maps to a toast. The sync check runs before the add, and when the local
		 * data was not in sync a refresh is started afterwards; the add locks the root node so it
		 * does not interleave with other users of that node.
		 */
		protected Integer addInBackground(CloudItem... params) {
			CloudItem file = params[0];
			if (file == null) {
				return -100;
			} else {
				CloudManager cloudManager = CloudManager.getInstance();
				boolean dbUpdated = cloudManager
						.isInSync(getApplicationContext());
				Log.d("COOL_VIP", "before add ,dbVersion equals version version:"+dbUpdated);
				try {
					synchronized (cloudManager.getRootNode()) {
						cloudManager.addFile(getApplicationContext(), file,
								cloudManager.getRootNode(), dbUpdated);
					}
					
					if(!dbUpdated){
						Log.d("COOL_VIP", "after delete,refresh agin!");
						cloudManager.refreshAsync(PadDownloadActivityNew.this,
								true);
					}
					return 0;
				} catch (CloudException e) {
					return e.getCode();
				}
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread, so the dialog, toasts and list view can be touched here.
			handleAddResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		/**
		 * Both 0 and 9 mark the context entry as being in the cloud and call deleteItem with the
		 * list key saved when the menu opened. Every code not listed, including -100 from a null
		 * item, gets the network-error toast.
		 */
		protected void handleAddResult(Integer result) {
			Log.d("COOL_VIP", "PadDownLoad addTask onPostExec errcode:" + result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (result) {
			case 0:// OK
				Toast.makeText(getApplicationContext(),
						R.string.player_vip_cloud_add_ok, Toast.LENGTH_SHORT)
						.show();
				if (contextMedia != null) {
					((MediaInfo) contextMedia).setVipIsInCloud(true);
					listView.deleteItem(menuListType);
				}
				break;
			case 9: // treated as already in cloud
				((MediaInfo) contextMedia).setVipIsInCloud(true);
				listView.deleteItem(menuListType);
				break;
			case 2: // uid err
				Toast.makeText(getApplicationContext(),
						R.string.player_vip_cloud_add_err_uid_pwd,
						Toast.LENGTH_SHORT).show();
				break;
			case 4: // email err
				Toast.makeText(getApplicationContext(),
						R.string.player_vip_cloud_add_err_email,
						Toast.LENGTH_SHORT).show();
				break;
			case 7: // folder full
				Toast.makeText(getApplicationContext(),
						R.string.player_vip_cloud_add_err_folderfull, Toast.LENGTH_SHORT)
						.show();
				break;
			case 6:// full
				Toast.makeText(getApplicationContext(),
						R.string.player_vip_cloud_add_err_full, Toast.LENGTH_SHORT)
						.show();
				break;
			case 8:
				Toast.makeText(getApplicationContext(),
						R.string.player_vip_cloud_add_err_fileFull,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:// network err
			case -2:
			case -3:
			case -101:
			case -102:
			case 5:
			case 1:
			case 3:
			default:
				Toast.makeText(getApplicationContext(),
						R.string.player_vip_cloud_add_err_net, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return addInBackground((CloudItem[]) params);
		}
	}

	/**
	 * Item IDs 1 (play), 5 (pause/resume), 4 (add to cloud) and 2 (delete) must match the cases in
	 * onContextItemSelected. Status 1 gets the pause label and any other status the resume label,
	 * matching the branches of toggleTaskStatus.
	 */
	private void addDownloadingMenuItems(ContextMenu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE,
				R.string.ctx_menu_play);
		if (contextMedia.getDownloadStatus() == 1) {
			menu.add(Menu.NONE, 5, Menu.NONE,
					R.string.ctx_menu_pause);
		} else {
			menu.add(Menu.NONE, 5, Menu.NONE,
					R.string.ctx_menu_receive);
		}
		// Add-to-cloud is offered only to a logged-in user and only for a hash the cloud folder
		// does not already hold.
		if (VipLoginMgr.isLoggedIn()
				&& (contextMedia != null && !CloudManager.getInstance()
						.containsHash(contextMedia.getHash()))) {
			menu.add(Menu.NONE, 4, Menu.NONE,
					R.string.ctx_menu_add_cloud);
		}
		menu.add(Menu.NONE, 2, Menu.NONE,
				R.string.ctx_menu_delete);
	}

	/**
	 * Same as the unfinished-list menu minus the pause/resume item.
	 */
	private void addDownloadedMenuItems(ContextMenu menu) {

		menu.add(Menu.NONE, 1, Menu.NONE,
				R.string.ctx_menu_play);
		if (VipLoginMgr.isLoggedIn()
				&& (contextMedia != null && !CloudManager.getInstance()
						.containsHash(contextMedia.getHash()))) {
			menu.add(Menu.NONE, 4, Menu.NONE,
					R.string.ctx_menu_add_cloud);
		}
		menu.add(Menu.NONE, 2, Menu.NONE,
				R.string.ctx_menu_delete);
	}

	/**
	 * The listener gets the inflated layout so it can read what the user typed when the positive
	 * button is pressed.
	 */
	private void showOpenUrlDialog() {
		AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
		View layout = getLayoutInflater().inflate(
				R.layout.open_url_dialog_content, null);
		dialogBuilder.setView(layout).setTitle(R.string.dialog_title_open_url)
				.setPositiveButton(R.string.dialog_positive_button,
						new OpenUrlDialogListener(this, layout))
				.setNegativeButton(R.string.dialog_clear_negative_button,
						new PadDownloadDismissListener(this)).create().show();
	}

	/**
	 * With stripFileName set, "/sdcard/dl/abc/movie.mp4" becomes "/sdcard/dl/abc" and that whole
	 * directory is deleted; a path with no "/" is used unchanged, and a null or missing path
	 * deletes nothing.
	 */
	private void deleteLocalFiles(MediaInfo info) {
		String path = info.getDownloadPath();
		if (path != null) {
			if (stripFileName) {
				int i = path.lastIndexOf("/");
				if (i != -1) {
					path = path.substring(0, i);
				}
			}
			File localFile = new File(path);
			if ((localFile == null) || (!localFile.exists())) {
				return;
			}
			CoolTools.deleteFile(localFile);
		}
	}

	/**
	 * Expects p2pService to be non-null. Local files and the stored cloud-size entry for the hash
	 * are removed only when the service returns 0; on any other result or a RemoteException they
	 * stay on disk.
	 */
	final void removeTask(MediaInfo info) {
		try {
			if (p2pService.deleteTask(info.getHash()) == 0) {
				deleteLocalFiles(info);
				// commit writes synchronously and reports whether the entry was saved, which is
				// logged.
				boolean success = PlayerApplication.mP2PCLoudFileSize.edit().remove(info.getHash()).commit();
				Log.i("P2PCloud", "remove Hash: " + info.getHash()
						+ " name: " + info.getName()
						+ " commit: " + success);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.d("PadDownloadActivityNew", "RemoteException deleteTask failed!");
		}
	}

	/**
	 * Receivers go on the application context, the service is started before binding so it keeps
	 * running once unbound, and the timers start last, after the bind request.
	 */
	private void startP2pAndReceivers() {
		p2pServiceUtils = new P2pServiceUtils();

		IntentFilter sdcard_change_filter = new IntentFilter(
				"android.intent.action.MEDIA_MOUNTED");
		sdcard_change_filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		// Mount and unmount broadcasts carry a file: URI, so without this data scheme the filter
		// would match none of them.
		sdcard_change_filter.addDataScheme("file");
		getApplicationContext().registerReceiver(mediaReceiver,
				sdcard_change_filter);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getApplicationContext().registerReceiver(connectivityReceiver, filter);

		IntentFilter p2pfilter = new IntentFilter();
		p2pfilter.addAction("COOLPLAYER.STOP_P2P_TASK_STARTED_ACTION");
		getApplicationContext().registerReceiver(stopP2pReceiver, p2pfilter);

		startService(new Intent(this, CoolService.class));
		serviceToken = p2pServiceUtils
				.bindToService(this, p2pConnection);
		refreshTimer.scheduleAtFixedRate(refreshTask, 500L, 1000L);

		queryTimer.scheduleAtFixedRate(queryTask, 0L, 2000L);

	}

	/**
	 * The view gets the lists themselves, so later clear and add calls on them show up after the
	 * next refreshList.
	 */
	private void initListView() {
		listView = (DownloadView) View.inflate(
				PadDownloadActivityNew.this,
				R.layout.download_task_view_phone, null);
		setContentView(listView);
		listView.setOnListViewListener(this);
		// 770: downloaded list, 769: downloading list
		listView.setMediaList(downloadedList, 770);
		listView.setMediaList(downloadingList, 769);
	}

	/**
	 * A mount recomputes the SD-card flag, drops the current binding and rebinds from a separate
	 * thread; an unmount also stops the service, marks it disconnected and empties both lists.
	 * Other actions are only logged.
	 */
	void handleBroadcast(Intent intent) {

		Log.i("PadDownloadActivityNew",
				"PadDownloadTaskActivity BroadcastReceiver->onReceive");
		String action = intent.getAction();
		// check if media is available
		if ((action.equals("android.intent.action.MEDIA_MOUNTED"))
				|| (action.equals("android.intent.action.MEDIA_UNMOUNTED"))) {
			PlayerApplication.sdCardAvailable = CoolTools.checkSDPath();
			if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
				Log.i("PadDownloadActivityNew",
						"PadDownloadTaskActivity BroadcastReceiver->ACTION_MEDIA_MOUNTED PlayerApplication.sdCardAvailable = "
								+ PlayerApplication.sdCardAvailable);
				p2pServiceUtils.unbindFromService(serviceToken);
				new Thread(new DelayedBindRunnable(this)).start();
			} else if (action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
				Log.i("PadDownloadActivityNew",
						"PadDownloadTaskActivity BroadcastReceiver->ACTION_MEDIA_UNMOUNTED PlayerApplication.sdCardAvailable = "
								+ PlayerApplication.sdCardAvailable);
				p2pServiceUtils.unbindFromService(serviceToken);
				stopService(new Intent(this, CoolService.class));
				p2pConnected = false;
				clearTaskLists();
			}
		}

	}

	void openUrl(String downUrl) {
		if ((downUrl == null) || (downUrl.equals(""))) {
			Toast.makeText(this, R.string.toast_input_null, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String msg = downUrl.toLowerCase();

		if (msg.startsWith("cool://")) {
			String coolUrl = JavaScriptUtil.resolveCoolUrl("cool://" + downUrl.substring(7));
			if (coolUrl == null) {
				Toast.makeText(this, R.string.toast_create_task_failure,
						Toast.LENGTH_SHORT).show();
			} else {
				JavaScriptUtil.gotoPlay(coolUrl, this);
			}
		} else if (msg.startsWith("http://")) {
			String url = JavaScriptUtil.resolveHttpUrl("http://" + downUrl.substring(7));
			if (url == null) {
				Toast.makeText(this, R.string.toast_create_task_failure,
						Toast.LENGTH_SHORT).show();
			} else {
				JavaScriptUtil.gotoPlay(url, this);
			}
		} else {
			Toast.makeText(this, R.string.toast_create_task_failure,
					Toast.LENGTH_SHORT).show();
		}
	}

	final void refreshTaskList() {
		// Done before the connection check so both lists are shown even while disconnected.
		listView.setItemVisible(770);
		listView.setItemVisible(769);

		if ((p2pService == null) || (!p2pConnected)) {
			return;
		}

		List localList = null;
		try {
			// On a RemoteException the current lists are left as they were.
			localList = p2pService.queryTaskList("asc", downloadingList);
		} catch (RemoteException e1) {
			e1.printStackTrace();
			return;
		}
		// The clear and refill happen under the same lock clearTaskLists uses, and refreshList
		// runs right after the clear so the view stops showing the old entries.
		synchronized (downloadedList) {
			downloadedList.clear();
			downloadingList.clear();
			listView.refreshList();

			if (localList != null && localList.size() > 0) {
				MediaInfo info;
				Iterator iterator = localList.iterator();
				CloudManager cloudManager = CloudManager.getInstance();
				while (iterator.hasNext()) {
					info = (MediaInfo) iterator.next();
					// query if task is vip acc task,but result is ignored
					try {
						p2pService.searchAccHash(info.getHash());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					if (cloudManager != null) {
						info.setVipIsInCloud(cloudManager.containsHash(info
								.getHash()));
					}
					// Status 6 puts an entry in the finished list; every other status keeps it in
					// the unfinished one.
					if (info.getDownloadStatus() == 6) {
						downloadedList.add(info);
					} else {
						downloadingList.add(info);
					}
				}
			}
		}
		listView.setCurrentPosition(770);
		listView.setCurrentPosition(769);
		// Sorting also calls refreshList, so the view redraws with the new order.
		sortTaskLists();
	}

	final void requestP2pState() {
		if (!p2pConnected) {
			Intent intent = new Intent("COOLPLAYER.QUERY_P2P_STATE_ACTION");
			sendBroadcast(intent);
		}
	}

	/**
	 * The refresh runs now, and the handler runs ShowProgressRunnable 5000 ms later on its own
	 * thread.
	 */
	final void refreshTasksDelayed() {
		refreshTaskList();
		handler.postDelayed(new ShowProgressRunnable(this), 5000);
	}

	/**
	 * Lists of zero or one entry skip the sort, but the view is refreshed either way.
	 */
	private void sortTaskLists() {
		if (downloadedList.size() > 1) {
			Collections.sort(downloadedList, comparator);
		}
		if (downloadingList.size() > 1) {
			Collections.sort(downloadingList, comparator);
		}
		listView.refreshList();
	}

	/**
	 * The local status changes whatever the remote call does, so the row updates even with no
	 * service. Status 1 pauses and becomes 2 with acceleration cleared; otherwise runTask is sent
	 * and 2 becomes 5, 5 becomes 1, and other values stay. E.g. 2 goes to 5 on one click and to 1
	 * on the next. A null view (from the context menu) makes the list update via deleteItem(769);
	 * otherwise just that row is rebound.
	 */
	private void toggleTaskStatus(IMedia info, View view) {

		if (1 == info.getDownloadStatus()) {
			try {
				if (p2pService != null) {
					p2pService.pauseTask(info.getHash());
				}
			} catch (RemoteException e) {
				Log.d("PadDownloadActivityNew",
						"RemoteException pauseTask failed!");
				e.printStackTrace();
			}
			info.setDownloadStatus(2);
			((MediaInfo) info)
					.setVipAccStatus((byte) 0);
		} else {
			// The toast is only a warning; runTask is still sent without a network.
			if (!networkAvailable) {
				Toast.makeText(this, R.string.dialog_network_not_available,
						Toast.LENGTH_SHORT).show();
			}
			try {
				if (p2pService != null) {
					Log.d("PadDownloadActivityNew", "set media p2p runTask");
					p2pService.runTask(info.getHash());
				}
			} catch (RemoteException e) {
				Log.d("PadDownloadActivityNew",
						"RemoteException runTask failed!");
				e.printStackTrace();
			}
			if (info.getDownloadStatus() == 5) {
				info.setDownloadStatus(1);
			} else if (info.getDownloadStatus() == 2) {
				info.setDownloadStatus(5);
			}
		}
		if (view == null) {
			listView.deleteItem(769);
		} else {
			((AbsListItemView) view).bind(info);
		}
	}

	/**
	 * Does nothing without a service. Enabling acceleration on a task in status 2 also moves it to
	 * 5, as resuming does in toggleTaskStatus.
	 */
	private void toggleSpeedUp(IMedia media, View view) {
		MediaInfo mediaInfo = (MediaInfo) media;
		if (p2pService != null) {
			// An active acceleration is switched off; otherwise acceleration is switched on.
			if (mediaInfo.getVipAccStatus() == 1) {
				mediaInfo.setVipAccStatus((byte) 0);
				try {
					p2pService.setVipTaskAccelerate(mediaInfo.getHash(), false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
			// from dis->enable
			mediaInfo.setVipAccStatus((byte) 1);
			try {
				p2pService.setVipTaskAccelerate(mediaInfo.getHash(), true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (mediaInfo.getDownloadStatus() == 2) {
				mediaInfo.setDownloadStatus(5);
			}
			}
			if (view != null) {
				((AbsListItemView) view).bind(mediaInfo);
			}
		}

	}

	/**
	 * Updates the existing list object in place so its position and identity in the list stay the
	 * same; the hash is not copied because it is the key the query used.
	 */
	private void copyTaskInfo(MediaInfo info, MediaInfo tmp) {
		if (info == null || tmp == null) {
			return;
		}
		info.setName(tmp.getName());
		info.setSizeValue(tmp.getSizeValue());
		info.setSize(tmp.getSize());
		info.setPath(tmp.getPath());
		info.setDownloadPath(tmp.getDownloadPath());
		info.setDownloadRate(tmp.getDownloadRate());
		info.setDownloadRateValue(tmp.getDownloadRateValue());
		info.setDownloadSize(tmp.getDownloadSize());
		info.setDownloadSizeValue(tmp.getDownloadSizeValue());
		info.setDownloadStatus(tmp.getDownloadStatus());
		info.setVipAccDownloadSpeed(tmp.getVipAccDownloadSpeed());
		info.setVipAccDownloadSpeedValue(tmp.getVipAccDownloadSpeedValue());
		info.setVipAccExistFlag(tmp.getVipAccExistFlag());
		info.setVipAccStatus(tmp.getVipAccStatus());
	}

	/**
	 * With queryAll false only entries in status 1 or 5 are queried. A query failure leaves that
	 * entry unchanged. An entry that reaches status 6 is reported with what=5 at once and with
	 * what=6 after the loop, but stays in this list here; what=3 is sent once if any entry
	 * changed.
	 */
	void queryTaskUpdates(boolean queryAll) {
		if ((p2pService == null) || (!p2pConnected) || (!this.resumed)) {
			return;
		}
		List finishMedias = new ArrayList();
		boolean updated = false;
		for (int i = 0; i < downloadingList.size(); i++) {
			MediaInfo info = (MediaInfo) downloadingList.get(i);
			if (info == null) {
				continue;
			}
			int status = info.getDownloadStatus();
			if (queryAll
					|| status == 1
					|| status == 5) {
				MediaInfo tmp = null;
				if (p2pService == null) {
					Log.d("PadDownloadActivityNew",
							"RemoteException queryTask failed!");
				} else {
					try {
						tmp = p2pService.queryTask(info.getHash());
					} catch (RemoteException e) {

					}
				}
				if (tmp != null) {
					copyTaskInfo(info, tmp);
					if (info.getDownloadStatus() == 6) {
						finishMedias.add(info);
						Message msg = handler
								.obtainMessage(5);
						msg.obj = info;
						handler.sendMessage(msg);
					}
					updated = true;
				}
			}
		}

		Iterator it = finishMedias.iterator();

		while (it.hasNext()) {
			Message msg = handler.obtainMessage(6);
			msg.obj = it.next();
			handler.sendMessage(msg);

		}
		if (updated) {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Takes the same lock as refreshTaskList; the scroll calls run after it is released.
	 */
	final void clearTaskLists() {
		synchronized (downloadedList) {
			downloadedList.clear();
			downloadingList.clear();
			listView.refreshList();
		}
		listView.scrollToPosition(770);
		listView.scrollToPosition(769);
	}

	/**
	 * Maps the Wi-Fi state to a WIFI_STATE code: CONNECTED 3, CONNECTING 2, DISCONNECTED 1,
	 * DISCONNECTING 0, and SUSPENDED or UNKNOWN 4; any other state keeps the previous code. The
	 * overall network flag is refreshed too.
	 */
	final void updateWifiState() {
		int pre_state = PlayerApplication.WIFI_STATE;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
		if (connectivityManager != null) {
			NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (wifiState.compareTo(NetworkInfo.State.CONNECTED) == 0)
				PlayerApplication.WIFI_STATE = 3;
			else if (wifiState.compareTo(NetworkInfo.State.DISCONNECTED) == 0)
				PlayerApplication.WIFI_STATE = 1;
			else if (wifiState.compareTo(NetworkInfo.State.CONNECTING) == 0)
				PlayerApplication.WIFI_STATE = 2;
			else if (wifiState.compareTo(NetworkInfo.State.DISCONNECTING) == 0)
				PlayerApplication.WIFI_STATE = 0;
			else if (wifiState.compareTo(NetworkInfo.State.SUSPENDED) == 0)
				PlayerApplication.WIFI_STATE = 4;
			else if (wifiState.compareTo(NetworkInfo.State.UNKNOWN) == 0) {
				PlayerApplication.WIFI_STATE = 4;
			}
			networkAvailable = CoolTools.isNetworkAvailable(this);
			Log.d("PadDownloadActivityNew", "Wifi state changed! WIFI_STATE = "
					+ PlayerApplication.WIFI_STATE + "  pre_state = " + pre_state);
		}
	}

	/**
	 * Timers are cancelled and nulled, and each application-context receiver is unregistered once
	 * and then nulled, so a second call skips them rather than unregistering twice, which throws.
	 */
	@Override
	public void ReleaseResource() {
		super.ReleaseResource();
		if (queryTimer != null) {
			queryTimer.cancel();
			queryTimer = null;
		}

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		p2pServiceUtils.unbindFromService(serviceToken);

		if (mediaReceiver != null)
			getApplicationContext().unregisterReceiver(mediaReceiver);
		mediaReceiver = null;
		if (connectivityReceiver != null)
			getApplicationContext().unregisterReceiver(connectivityReceiver);
		connectivityReceiver = null;
		if (stopP2pReceiver != null)
			getApplicationContext().unregisterReceiver(stopP2pReceiver);
		stopP2pReceiver = null;
		if (listView != null)
			listView.reset();
	}

	/**
	 * Deletion waits for the user to confirm; the confirm listener gets the list key and the
	 * chosen items. A null or empty selection only shows a toast.
	 */
	@Override
	public void onDeleteItems(int menuListType, final List mediaList) {
		if (mediaList != null && mediaList.size() > 0) {
			AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
			builder.setTitle(R.string.title_remove_network_task)
					.setMessage(getString(R.string.msg_remove_network_task))
					.setPositiveButton(getString(R.string.btn_ok),
							new RemoveTaskConfirmListener(this, menuListType,
									mediaList))
					.setNegativeButton(getString(R.string.btn_cancel),
							new CancelClickListener(this));
			builder.create().show();
		} else {
			Toast.makeText(this, R.string.text_del_info, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list view must exist first, because the service and receivers started next end up
		// calling into it.
		initListView();
		startP2pAndReceivers();
		IntentFilter loginFilter = new IntentFilter(
				"com.nordelor.player.vip.login");
		loginFilter.addAction("com.nordelor.player.vip.logout");
		registerReceiver(vipLoginReceiver, loginFilter);

		IntentFilter vipFilter = new IntentFilter(
				"com.nordelor.player.vip.force_logout");
		vipFilter.addAction("com.nordelor.player.vip.offline");
		registerReceiver(vipStatusReceiver, vipFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ReleaseResource handles the timers, binding and application-context receivers; the two
		// receivers registered on the activity in onCreate are removed here.
		ReleaseResource();
		unregisterReceiver(vipLoginReceiver);
		unregisterReceiver(vipStatusReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The menu key is consumed here to update the list's own display instead of a standard
		// options menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			listView.updateDisplay();
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onItemClick(int menuListType, int position, IMedia info, boolean first) {
		// ignore the method
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// No context menu while the list is in editing mode.
		if (listView.isEditing()) {
			return;
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The pressed list's view ID picks which list info.position indexes; the entry and its
		// list key are saved for onContextItemSelected.
		switch (v.getId()) {
		case R.id.task_downloading:// downloading
			menuListType = 769;
			contextMedia = ((IMedia) downloadingList.get(info.position));
			addDownloadingMenuItems(menu);
			break;

		case R.id.task_downloaded:// downloaded
			menuListType = 770;
			contextMedia = ((IMedia) downloadedList.get(info.position));
			addDownloadedMenuItems(menu);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 4: // add to cloud
			// A new upload may start only when none is pending; otherwise the user is asked to
			// wait.
			if (cloudTask == null
					|| cloudTask.getStatus() == AsyncTask.Status.FINISHED) {
				addToCloud((MediaInfo)contextMedia);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.player_vip_cloud_add_wait, Toast.LENGTH_SHORT).show();
			}

			break;
		
		case 1: { // play
			playMedia(contextMedia, false);
			break;
		}
		case 5: { // pause / resume
			toggleTaskStatus(contextMedia, null);
			break;
		}
		case 2: { // delete
			ArrayList list = new ArrayList();
			list.add(contextMedia);
			onDeleteItems(menuListType, list);
			break;
		}
		default:
			return super.onContextItemSelected(item);
		}
		// Handled items also fall through to the superclass after their action.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onMenuItemClick(int id) {
		boolean hasCheck = true;
		switch (id) {

		case 2: { // vip account
			Intent intent;
			// A login in progress is reset before the login screen opens again; both branches open
			// the same activity.
			if (listView.getItemState(2) == R.string.btn_login) {
				if (VipLoginMgr.isLoggingIn()) {
					Log.d("COOL_VIP",
							"goto login activity,but logining,cancel logining");
					VipLoginMgr.reset();
				}
				intent = new Intent(this, VipLoginActivity.class);
			} else {
				intent = new Intent(this, VipLoginActivity.class);
			}
			startActivity(intent);
			break;
		}
		case 4: {
			// Flips showCompleted and re-sorts so the view redraws.
			hasCheck = (!showCompleted);
			showCompleted = hasCheck;
			sortTaskLists();
			break;
		}
		case 5: { // open url
			showOpenUrlDialog();
			break;
		}
		case 6: {
			createDialog(1);
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before refreshing so the next timer query is allowed to run; the network flag and
		// account menu are refreshed as well.
		resumed = true;
		refreshTasksDelayed();
		networkAvailable = CoolTools.isNetworkAvailable(this);
		updateVipMenu(VipLoginMgr.isLoggedIn());
	}

	@Override
	public void playMedia(IMedia media, boolean checked) {
		if (media != null) {
			if (!networkAvailable) {
				Toast.makeText(getApplicationContext(),
						R.string.dialog_network_not_available,
						Toast.LENGTH_SHORT).show();
			}
			String path = media.getPath();
			// A "/0/" segment is replaced with the stored cloud size for the hash, e.g.
			// ".../0/abc" with 1048576 stored becomes ".../1048576/abc". With no stored size the
			// default 0 leaves the path unchanged. The no-network toast does not stop playback.
			if (path != null && path.contains("/0/")) {
				long cloudSize = PlayerApplication.mP2PCLoudFileSize.getLong(media.getHash(), 0L);
				if (cloudSize > 0) {
					path = path.replace("/0/", String.format("/%d/", cloudSize));
					Log.i("P2PCloud", "play Hash: " + media.getHash()
							+ " path: " + path
							+ " size:" + cloudSize);
				}
			}
			JavaScriptUtil.gotoPlay(path, this);
		}
	}

	@Override
	public void onItemViewClick(IMedia item, View view, int resId) {
		// The status button pauses or resumes the row; the speed-up button requires a logged-in
		// account.
		switch (resId) {
		case R.id.task_status: // toggleTaskStatus
			toggleTaskStatus(item, view);
			break;
		case R.id.task_speed_up:
			if (!VipLoginMgr.isLoggedIn()) {
				Toast.makeText(this, R.string.player_vip_login_first,
						Toast.LENGTH_SHORT).show();
			} else {
				toggleSpeedUp(item, view);
			}
			break;
		}
	}

	/**
	 * Page 2 shows account info when logged in and the login label otherwise; onMenuItemClick
	 * compares against that label.
	 */
	public void updateVipMenu(boolean isLoggedIn) {
		// onResume calls this with the current login state, so the label stays in step with
		// VipLoginMgr.
		if (isLoggedIn) {
			listView.setPageInfo(2,
					R.string.menu_item_accout_info, -1);
		} else {
			listView.setPageInfo(2, R.string.btn_login,
					-1);
		}
	}
}
