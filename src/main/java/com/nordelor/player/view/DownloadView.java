/*
 * Hosts the download screen: two pages in a ScrollLayout, the in-progress task list at index 0 and
 * the completed list at index 1, with a tab bar kept in step. currentTab chooses which adapter and
 * data list the edit, menu and selection code acts on, while type codes 769 and 770 address the
 * in-progress and completed list in the data and status-text methods. Edit mode marks items
 * through setSelectDel and mirrors them in selectedItems. Playback, deletion, icon taps and most
 * menu choices are handed to the OnListViewListener. Inflation runs bindViews, bindListeners and
 * initTabs in that order; on tablets the top bar width and popup menu position follow the
 * orientation.
 */
package com.nordelor.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.player.R;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.db.IMedia;

import java.util.ArrayList;
import java.util.List;

public class DownloadView extends AbsListActivityView implements View.OnKeyListener, AdapterView.OnItemClickListener,
        AbsListItemView.OnItemClickListener2, BottomBar.OnMenuClickListener, BottomEditBar.OnEditItemClickListener,
        QTabBar.OnTabClickedListener, ScrollLayout.OnMoveListener, MenuPopup.OnMenuItemClickListener {

    private Context context3;

    private ScrollLayout scrollLayout;
    private int largeTopBarWidth;
    private int smallTopBarWidth;

    private ListView downloadingList;
    private ListView downloadedList;

    private TextView downloadingInfo;
    private TextView downloadedInfo;

    private ProgressBar downloadingProgress;
    private ProgressBar downloadedProgress;

    private List downloadingData;
    private List downloadedData;

    private MediaAdapter downloadingAdapter;
    private MediaAdapter downloadedAdapter;

    private BottomBar bottomBar;
    private BottomEditBar bottomEditBar;
    private QTabBar tabBar;
    private QTabBar.Tab downloadingTab;
    private QTabBar.Tab completeTab;

    private MenuPopup menuBar;
    private MenuPopup.MenuItem2 openFileMenuItem;
    private MenuPopup.MenuItem2 settingMenuItem;
    private MenuPopup.MenuItem2 sortMenuItem;
    private MenuPopup.MenuItem2 editMenuItem;
    private MenuPopup.MenuItem2 loginMenuItem;
    private MenuPopup.MenuItem2 exitMenuItem;

    /**
     * Index of the visible page, 0 for in progress and 1 for completed; any other value falls back
     * to the completed list in getCurrentAdapter and getCurrentData.
     */
    private int currentTab = 0;
    private boolean editMode = false;

    private OnListViewListener listener;
    /**
     * Media picked for deletion in edit mode; it is handed to the listener as is and cleared
     * whenever edit mode ends or the selection is reset.
     */
    private List selectedItems = new ArrayList();
    private final boolean isTablet = PlayerApplication.mSettings.getBoolean("isTab", false);
    private int portraitMenuX;
    private int landscapeMenuX;
    private int menuX;
    private int bottomBarHeight;
    /**
     * Starts ascending to match the icon and title that bindViews gives sortMenuItem.
     */
    private boolean sortAscending = true;

    public DownloadView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context3 = context;
        // Only tablets compute these sizes; on phones all four stay 0.
        if (isTablet) {
            DisplayMetrics dmm = new DisplayMetrics();
            Display display = ((Activity) context3).getWindowManager().getDefaultDisplay();
            display.getMetrics(dmm);
            // windowWidth is always the longer side and windowHeight the shorter, whatever the
            // current orientation. For example, 1200x1920 or 1920x1200 gives a large bar of 1280,
            // a small bar of 800, a landscape menu x of 480 and a portrait menu x of 300.
            int windowWidth = dmm.widthPixels > dmm.heightPixels ? dmm.widthPixels : dmm.heightPixels;
            int windowHeight = dmm.widthPixels < dmm.heightPixels ? dmm.widthPixels : dmm.heightPixels;
            largeTopBarWidth = windowWidth * 2 / 3;
            smallTopBarWidth = windowHeight * 2 / 3;
            landscapeMenuX = windowWidth / 4;
            portraitMenuX = windowHeight / 4;
        }
    }

    /**
     * Only the selectDel flags of the current page's items change; selectedItems and the adapter
     * refresh are left to the caller.
     */
    private void setAllSelected(boolean selected) {
        List data = getCurrentData();
        if (data != null) {
            for (Object obj : data) {
                IMedia media = (IMedia) obj;
                media.setSelectDel(selected);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // tabBar is bound only in onFinishInflate, so the constructor cannot set its width; it is
        // applied here from the current orientation.
        if (isTablet) {
            Configuration configuration = getResources().getConfiguration();
            setTopBarWidth(configuration.orientation);
        }
    }

    private void bindViews() {
        bottomBar = (BottomBar) findViewById(R.id.view_bottom_bar);
        bottomEditBar = (BottomEditBar) findViewById(R.id.view_bottom_edit_bar);

        tabBar = (QTabBar) findViewById(R.id.title_bar);
        scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
        downloadedProgress = (ProgressBar) findViewById(R.id.progress_downloaded);
        downloadingProgress = (ProgressBar) findViewById(R.id.progress_downloading);
        downloadedInfo = (TextView) findViewById(R.id.info_downloaded);
        downloadingInfo = (TextView) findViewById(R.id.info_downloading);

        // The tabs are created complete first, but initTabs adds the downloading tab first, so it
        // gets position 0 to match page 0.
        completeTab = tabBar.createTab();
        downloadingTab = tabBar.createTab();
        downloadedList = (ListView) findViewById(R.id.task_downloaded);
        downloadingList = (ListView) findViewById(R.id.task_downloading);

        menuBar = new MenuPopup(context3);

        // menu
        editMenuItem = new MenuPopup.MenuItem2(1, R.drawable.btn_edit_normal, R.string.btn_edit);
        // The first constructor argument is the id that onMenuItemClick switches on: 1 edit, 2
        // login, 3 settings, 4 sort, 5 open file, 6 exit.
        openFileMenuItem = new MenuPopup.MenuItem2(5, R.drawable.btn_open_url_normal,
                R.string.btn_open_file);
        settingMenuItem = new MenuPopup.MenuItem2(3, R.drawable.btn_set_normal,
                R.string.tab_setting_text);
        sortMenuItem = new MenuPopup.MenuItem2(4, R.drawable.btn_sort_asc_normal,
                R.string.btn_sort_az);
        loginMenuItem = new MenuPopup.MenuItem2(2, R.drawable.btn_user_normal, R.string.btn_login);
        exitMenuItem = new MenuPopup.MenuItem2(6, R.drawable.btn_exit, R.string.btn_exit);
    }

    private MediaAdapter getCurrentAdapter() {
        MediaAdapter adapter = null;
        Log.i("TESTTT", "getCurrentAdapter: " + currentTab);
        switch (currentTab) {
            case 0:
                adapter = downloadingAdapter;
                break;
            case 1:
                adapter = downloadedAdapter;
                break;
            default:
                adapter = downloadedAdapter;
                break;
        }
        return adapter;
    }

    private List getCurrentData() {
        List data = null;
        switch (currentTab) {
            case 0:
                data = downloadingData;
                break;
            case 1:
                data = downloadedData;
                break;
            default:
                data = downloadedData;
                break;
        }
        return data;
    }

    private void initTabs() {
        completeTab.setDisplayMode(1)
                .setText(getResources().getString(R.string.tab_download_complete))
                .setTextColors(0xFFFFFFFF, 0xFFA0E2FA);
        downloadingTab.setDisplayMode(1)
                .setText(getResources().getString(R.string.tab_downloading))
                .setTextColors(0xFFFFFFFF, 0xFFA0E2FA);
        tabBar.setIndicatorColor(0xFFFFFFFF);
        tabBar.addTab(downloadingTab);
        tabBar.addTab(completeTab);
        // Selects the tab and moves the pager without animation, so both start on currentTab.
        tabBar.setSelectedTab(currentTab);
        scrollLayout.snapToScreen(currentTab, false);

        // menu
        menuBar.addItems(new MenuPopup.MenuItem2[] {
                sortMenuItem, editMenuItem, openFileMenuItem, loginMenuItem, settingMenuItem,
                exitMenuItem,
        });
    }

    private void bindListeners() {
        tabBar.setOnTabClickedListener(this);
        scrollLayout.setOnMoveListener(this);
        bottomBar.setOnMenuClickListener(this);
        bottomEditBar.setOnEditItemClickListener(this);
        downloadedList.setOnItemClickListener(this);
        downloadingList.setOnItemClickListener(this);
        // The popup's key listener lets the menu key close it again through onKey.
        menuBar.setOnKeyListener(this);
        menuBar.setOnMenuItemClickListener(this);
        ((Activity) context3).registerForContextMenu(downloadedList);
        ((Activity) context3).registerForContextMenu(downloadingList);
    }

    /**
     * 屏幕大小改变时会触发该回调
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // On tablets an open menu is dismissed and shown again at the offsets for the new
        // orientation, because its position was computed for the old one.
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (isTablet) {
            // 只在平板下起作用
            setTopBarWidth(orientation);
            if (menuBar.isShowing()) {
                menuBar.dismiss();
                computeMenuPosition(newConfig.orientation);
                menuBar.showAtLocation(this, Gravity.RIGHT | Gravity.BOTTOM, menuX, bottomBarHeight);
            }
        }
    }

    private void setTopBarWidth(int orientation) {
        int width = orientation == Configuration.ORIENTATION_LANDSCAPE ? largeTopBarWidth
                : smallTopBarWidth;
        // Centres the bar at the width chosen for the orientation and at full parent height; -1 is
        // the value of RelativeLayout.TRUE, which turns the centre rule on.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        tabBar.setLayoutParams(lp);
    }

    /**
     * compute menu position for different orientation
     * 
     * @param orientation
     */
    private void computeMenuPosition(int orientation) {
        // The bottom bar height is read on every call, so the menu sits just above the bar's
        // current laid-out height.
        bottomBarHeight = bottomBar.getHeight();
        int offset = 64;
        menuX = orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeMenuX : portraitMenuX;
        // The fixed 64-pixel shift changes the menu's right-edge offset; for example, landscape
        // 480 becomes 416. On phones both bases are 0, giving -64.
        menuX = menuX - offset;
    }

    private void enterEditMode() {
        editMode = true;
        bottomEditBar.setVisibility(View.VISIBLE);
        // Delete stays disabled until onItemClick or select-all produces a selection; the current
        // adapter is notified so its rows bind again.
        bottomEditBar.setDeleteEnable(false);
        getCurrentAdapter().notifyDataSetChanged();
    }

    private void exitEditMode() {
        editMode = false;
        bottomEditBar.setVisibility(View.GONE);
        // Clears the list and the per-item flags but does not notify the adapter; callers that
        // need rows redrawn notify it themselves.
        selectedItems.clear();
        setAllSelected(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The order matters, because the listeners and tabs use the views that bindViews looks up.
        bindViews();
        bindListeners();
        initTabs();
    }

    @Override
    public void setItemVisible(int aType) {
        switch (aType) {
            // 769 and 770 show the spinner and the querying text for the in-progress and completed
            // list respectively; other codes are ignored.
            case 769:
                if (downloadingProgress.getVisibility() != View.VISIBLE) {
                    downloadingProgress.setVisibility(View.VISIBLE);
                }
                downloadingInfo.setText(R.string.text_querying_net_task);
                if (downloadingInfo.getVisibility() != View.VISIBLE) {
                    downloadingInfo.setVisibility(View.VISIBLE);
                }
                break;
            case 770:
                if (downloadedProgress.getVisibility() != View.VISIBLE) {
                    downloadedProgress.setVisibility(View.VISIBLE);
                }
                downloadedInfo.setText(R.string.text_querying_net_task);
                if (downloadedInfo.getVisibility() != View.VISIBLE) {
                    downloadedInfo.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides only the text and leaves any spinner as it is.
     */
    public void hideInfo(int type) {
        switch (type) {
            case 769:
                if (downloadingInfo.getVisibility() == View.VISIBLE) {
                    downloadingInfo.setVisibility(View.GONE);
                }
                break;
            case 770:
                if (downloadedInfo.getVisibility() == View.VISIBLE) {
                    downloadedInfo.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void setCurrentPosition(int aType) {
        // Hides both the spinner and the text for the given list.
        switch (aType) {
            case 769:
                if (downloadingProgress.getVisibility() == View.VISIBLE) {
                    downloadingProgress.setVisibility(View.GONE);
                }
                if (downloadingInfo.getVisibility() == View.VISIBLE) {
                    downloadingInfo.setVisibility(View.GONE);
                }
                break;
            case 770:
                if (downloadedProgress.getVisibility() == View.VISIBLE) {
                    downloadedProgress.setVisibility(View.GONE);
                }
                if (downloadedInfo.getVisibility() == View.VISIBLE) {
                    downloadedInfo.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void scrollToPosition(int aType) {
        // Ends loading for the given list: the spinner is hidden and the no-task text is shown in
        // its place.
        switch (aType) {
            case 769:
                if (downloadingProgress.getVisibility() == View.VISIBLE) {
                    downloadingProgress.setVisibility(View.GONE);
                }
                downloadingInfo.setText(R.string.text_no_net_task_queried);
                if (downloadingInfo.getVisibility() != View.VISIBLE) {
                    downloadingInfo.setVisibility(View.VISIBLE);
                }
                break;
            case 770:
                if (downloadedProgress.getVisibility() == View.VISIBLE) {
                    downloadedProgress.setVisibility(View.GONE);
                }
                downloadedInfo.setText(R.string.text_no_net_task_queried);
                if (downloadedInfo.getVisibility() != View.VISIBLE) {
                    downloadedInfo.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setItemDeleteEnable(boolean enabled) {
        bottomEditBar.setDeleteEnable(enabled);
    }

    @Override
    public int getItemState(int itemId) {
        // Only id 2 is answered, with the login item's current title resource; every other id
        // gives 0.
        int ret = 0;
        switch (itemId) {
            case 2:
                ret = loginMenuItem.getTitle();
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public boolean isEditing() {
        return editMode;
    }

    @Override
    public void refreshList() {
        // Refreshes both lists; each one shows or hides its empty text according to its data size.
        deleteItem(770);
        deleteItem(769);
    }

    @Override
    public void deleteItem(int aType) {
        switch (aType) {
            case 769:
                // Adapters and data exist only after setMediaList, hence the null checks; an empty
                // or unset list shows the no-task text.
                if (downloadingAdapter != null) {
                    downloadingAdapter.notifyDataSetChanged();
                }
                if (downloadingData != null && downloadingData.size() > 0) {
                    hideInfo(769);
                } else {
                    scrollToPosition(769);
                }
                break;
            case 770:
                if (downloadedAdapter != null) {
                    downloadedAdapter.notifyDataSetChanged();
                }
                if (downloadedData != null && downloadedData.size() > 0) {
                    hideInfo(770);
                } else {
                    scrollToPosition(770);
                }
                break;
            case 1025:
                // Code 1025 redraws whichever page is current, but decides the text from the
                // in-progress data only.
                if (getCurrentAdapter() != null) {
                    getCurrentAdapter().notifyDataSetChanged();
                }
                if (downloadingData != null && downloadingData.size() > 0) {
                    hideInfo(769);
                } else {
                    scrollToPosition(769);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setPageInfo(int aType, int idRes, int iconRes) {
        // Type 2 sets the login item's title and refreshes the popup so the change shows.
        if (aType == 2) {
            loginMenuItem.setTitle(idRes);
            menuBar.refresh();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Back is consumed only while the edit bar is visible: it leaves edit mode, clears the
        // selection flags and list, and redraws the current page; otherwise normal dispatch runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && bottomEditBar.getVisibility() == View.VISIBLE) {
            editMode = false;
            bottomEditBar.setVisibility(View.INVISIBLE);
            setAllSelected(false);
            selectedItems.clear();
            getCurrentAdapter().notifyDataSetChanged();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public void onEditItemClick(int aId) {
        switch (aId) {
            // Ids are 1 select all, 2 select none, 0 delete and 3 leave edit mode. Select all
            // replaces selectedItems with every item on the current page, so delete is enabled
            // exactly when that page is non-empty.
            case 1:
                setAllSelected(true);
                selectedItems.clear();
                selectedItems.addAll(getCurrentData());
                getCurrentAdapter().notifyDataSetChanged();
                bottomEditBar.setDeleteEnable(selectedItems.size() > 0 ? true : false);
                break;
            case 2:
                setAllSelected(false);
                selectedItems.clear();
                getCurrentAdapter().notifyDataSetChanged();
                bottomEditBar.setDeleteEnable(selectedItems.size() > 0 ? true : false);
                break;
            case 0:
                if (listener != null) {
                    // The delete type follows the visible page: tab 0 gives 769 and any other tab
                    // 770. selectedItems is passed without being cleared here.
                    int type = currentTab != 0 ? 770 : 769;
                    listener.onDeleteItems(type, selectedItems);
                }
                break;
            case 3:
                exitEditMode();
                getCurrentAdapter().notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        MediaAdapter adapter = getCurrentAdapter();
        IMedia media = adapter.getMedia(position);
        if (editMode) {
            // Toggling rebinds just the clicked row instead of the whole adapter, then keeps
            // selectedItems in step with the flag, so delete stays enabled only while something is
            // selected.
            media.setSelectDel(!media.isSelectDel());
            ((AbsListItemView) view).bind(media);
            if (media.isSelectDel()) {
                selectedItems.add(media);
            } else {
                selectedItems.remove(media);
            }
            bottomEditBar.setDeleteEnable((selectedItems.size() > 0) ? true : false);
        } else {
            if (listener != null) {
                // Outside edit mode a click asks the listener to play the item, passing false.
                listener.playMedia(media, false);
            }
        }
    }

    /**
     * Only the in-progress adapter is given this object in setMediaList, so icon taps from its
     * rows arrive here with the icon's view id as the flag.
     */
    @Override
    public void onItemClick2(IMedia aEntry, View view, int aFlag) {
        if (listener != null) {
            listener.onItemViewClick(aEntry, view, aFlag);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Acting only on key up means one press of the menu key toggles the menu once.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            updateDisplay();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onMenuClick() {
        updateDisplay();
    }

    @Override
    public void onMenuItemClick(int menuId) {
        // The popup is closed before any action runs.
        menuBar.dismiss();
        switch (menuId) {
            case 1:
                enterEditMode();
                break;
            case 5:
                if (listener != null) {
                    listener.onMenuItemClick(menuId);
                }
                break;
            case 4:
                if (listener != null) {
                    // 先根据旧状态，来设置，再更新图标和menu文字
                    listener.onMenuItemClick(menuId);
                    sortAscending = !sortAscending;
                    if (sortAscending) {
                        sortMenuItem.setIconRes(R.drawable.btn_sort_asc_normal);
                        sortMenuItem.setTitle(R.string.btn_sort_az);
                    } else {
                        sortMenuItem.setIconRes(R.drawable.btn_sort_desc_normal);
                        sortMenuItem.setTitle(R.string.btn_sort_za);
                    }
                    menuBar.refresh();
                }
                break;
            case 3:
                startPadSettings();
                break;
            case 2:
                if (listener != null) {
                    listener.onMenuItemClick(menuId);
                }
                break;
            case 6:
                if (listener != null) {
                    listener.onMenuItemClick(menuId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScreenChanged(int index) {
        // currentTab is updated before the adapter lookup, so the page that just became visible is
        // the one redrawn.
        tabBar.setSelectedTab(index);
        currentTab = index;
        if (getCurrentAdapter() != null) {
            getCurrentAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onTabClicked(QTabBar.Tab tab) {
        // A tab click leaves edit mode before animating to the page whose index is the tab's position.
        exitEditMode();
        scrollLayout.snapToScreen(tab.getPosition(), true);
    }

    @Override
    public void onMoveStart() {
        // The start of any swipe leaves edit mode, so a selection never carries over to the other
        // page.
        exitEditMode();
    }

    @Override
    public void updateDisplay() {
        // Works as a toggle: an open menu is closed; otherwise the menu is shown only outside edit
        // mode, with the edit entry enabled only when the current page has items.
        if (menuBar != null) {
            if (menuBar.isShowing()) {
                Log.i("PhoneDownloadView", "dismiss menuBar");
                menuBar.dismiss();
            } else if (!editMode) {
                if (getCurrentData() != null && getCurrentData().size() > 0) {
                    editMenuItem.setEnabled2(true);
                } else {
                    editMenuItem.setEnabled2(false);
                }
                menuBar.refresh();
                int orientation = getResources().getConfiguration().orientation;
                computeMenuPosition(orientation);
                // With Gravity RIGHT and BOTTOM, menuX and bottomBarHeight act as offsets from the
                // right and bottom edges.
                menuBar.showAtLocation(this, Gravity.RIGHT | Gravity.BOTTOM, menuX, bottomBarHeight);
            }
        }
    }

    @Override
    public void setMediaList(List mediaList, int aType) {
        // Each call replaces the adapter for that list with a new one over the given data; tablets
        // and phones use different row layouts.
        switch (aType) {
            case 770:
                downloadedData = mediaList;
                downloadedAdapter = new MediaAdapter(downloadedData, 770,
                        (isTablet) ? R.layout.icon_list_item_pad : R.layout.icon_list_item);
                downloadedList.setAdapter(downloadedAdapter);
                break;
            case 769:
                downloadingData = mediaList;
                // Only this adapter gets this object as its icon listener, which routes row icon
                // taps to onItemClick2.
                downloadingAdapter = new MediaAdapter(downloadingData, 769,
                        (isTablet) ? R.layout.download_task_list_item_pad : R.layout.download_task_list_item,
                        this);
                downloadingList.setAdapter(downloadingAdapter);
                break;
            default:
                break;
        }
    }

    @Override
    public void setOnListViewListener(OnListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDBUtil(DBUtil dbUtil) {

    }

    /**
     * Undoes the context menu registration made in bindListeners.
     */
    @Override
    public void reset() {
        ((Activity) context3).unregisterForContextMenu(downloadedList);
        ((Activity) context3).unregisterForContextMenu(downloadingList);
    }
}
