/*
 * Hosts five swipeable media lists (audio, video, history, seed, cloud) under a tab bar, with a
 * popup menu per page and a bottom edit bar for multi-select deletion. Inflation runs findViews,
 * setupTabs and bindListeners in that order. The host then supplies a DBUtil, the lists through
 * setMediaList, and an OnListViewListener that receives item clicks, key events, menu actions and
 * delete requests. currentTab, kept in step with the tab bar by onScreenChanged, picks the adapter
 * and popup that every action works on. Edit mode is a flag plus the isSelectDel mark on each
 * item, and selectedItems mirrors the marked items of the current page.
 */
package com.nordelor.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.player.LocalFileManager;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.SyncImageLoader;
import com.nordelor.player.util.db.IMedia;
import com.nordelor.player.view.MenuPopup.MenuItem2;
import com.nordelor.player.view.QTabBar.Tab;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalFileView extends AbsListActivityView implements
		View.OnKeyListener,
		AdapterView.OnItemClickListener,
		BottomBar.OnMenuClickListener,
		BottomEditBar.OnEditItemClickListener,
		QTabBar.OnTabClickedListener,
		ScrollLayout.OnMoveListener,
		MenuPopup.OnMenuItemClickListener{
	// 普通模式：显示menupopup
	// 编辑模式：显示编辑的界面
    private boolean tabletMode;
    private QTabBar titleBar;
    private ScrollLayout scrollLayout;
    private Tab videoTab;
    private Tab audioTab;
    private Tab historyTab;
    private Tab seedTab;
    private Tab cloudTab;

	private ListView videoListView;
    private ListView audioListView;
    private ListView seedListView;
    private ListView historyListView;
    private ListView cloudListView;

    private MediaAdapter videoAdapter;
    private MediaAdapter audioAdapter;
    private MediaAdapter seedAdapter;
    private MediaAdapter historyAdapter;
    private MediaAdapter cloudAdapter;

    /**
     * Holds the items whose isSelectDel flag is set on the current page; it is what gets handed to
     * onDeleteItems.
     */
    private List selectedItems = new ArrayList();
    /**
     * One popup per page; getCurrentMenuBar chooses among them by currentTab.
     */
    private MenuPopup rootMenuBar;
    private MenuPopup localMenuBar;
    private MenuPopup audioMenuBar;
    private MenuPopup historyMenuBar;
    private MenuPopup cloudMenuBar;

    private BottomBar bottomBar;
    /**
     * Shown only in edit mode; this view enables its delete button only while selectedItems is
     * non-empty.
     */
    private BottomEditBar bottomEditBar;

    private MenuItem2 sortItemRoot;
    private MenuItem2 sortNameLocalItem;
    private MenuItem2 sortItemCloud;

    private MenuItem2 sortItemAudio;

    private MenuItem2 editItem;
    private MenuItem2 refreshItem;
    private MenuItem2 loginItem;
    private MenuItem2 settingsItem;
    private MenuItem2 clearHistoryItem;
    private MenuItem2 openFileItem;
    private MenuItem2 exitItem;

    /**
     * Extra item whose enabled state follows whether the page has data. getCurrentMenuBar resets
     * it to null and sets it only for the history page.
     */
    private MenuItem2 activeMenuItem;
    private DBUtil dbUtil;

    /**
     * Set only in tablet mode; otherwise these stay 0.
     */
    private int topBarWidthLandscape;
    private int topBarWidthPortrait;
    private int menuXOffset;
    private int menuYOffset;

    private AbsListActivityView.OnListViewListener listViewListener;
    private TextView cloudPathText;

    private int menuOffsetPortrait;
    private int menuOffsetLandscape;
    private Context context;
    /**
     * Page index 0–4 used by getCurrentAdapter and getCurrentMenuBar. It starts on the video page
     * and afterwards changes only in onScreenChanged.
     */
    private int currentTab = 1;
    private boolean editing = false;
    /**
     * Each flag mirrors the label its sort item shows: true shows the A–Z icon and title, false
     * the Z–A ones.
     */
    private boolean sortAscRoot = true;
    private boolean sortAscCloud = true;
    private boolean sortAscLocal = true;

    private boolean sortAscAudio = true;
  
    public LocalFileView( final Context context, final AttributeSet attrs )
    {
        super(context, attrs);
        currentTab = 1;
        editing = false;
        tabletMode = PlayerApplication.mSettings.getBoolean("isTab", false);
        sortAscCloud = true;
        sortAscRoot = true;
        sortAscLocal = true;
        sortAscAudio = true;
        this.context = context;

        // width takes the longer screen side and height the shorter, so the results do not depend
        // on the orientation at start. For 1280×800 the bar is 853 px wide in landscape and 533 px
        // in portrait, and the menu offsets are 320 and 200.
        if (tabletMode)
        {
            DisplayMetrics outMetrics = new DisplayMetrics();
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels > outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels;
            int height = outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels;
            topBarWidthLandscape = (2 * width) / 3;
            topBarWidthPortrait = (2 * height) / 3;
            menuOffsetLandscape = width / 4;
            menuOffsetPortrait = height / 4;
        }
    }

    /**
     * Marks or clears isSelectDel on every item of the current page, and does nothing when that
     * page has no adapter. It neither touches selectedItems nor refreshes the list, so callers do
     * both.
     */
    private void setAllSelected(boolean allSelected) {
        List data = getCurrentData();
        if (data != null) {
            Iterator iterator = data.iterator();
            while (iterator.hasNext()) {
                IMedia media = (IMedia) iterator.next();
                media.setSelectDel(allSelected);
            }
        }
    }

    private void findViews()
    {
    	cloudPathText = (TextView)findViewById(com.nordelor.player.R.id.local_file_view_cloud_file_txtPath);
    	
        bottomBar = (BottomBar) findViewById(com.nordelor.player.R.id.view_bottom_bar);
        bottomEditBar = (BottomEditBar) findViewById(com.nordelor.player.R.id.view_bottom_edit_bar);

        titleBar = (QTabBar) findViewById(com.nordelor.player.R.id.title_bar);
        scrollLayout = (ScrollLayout) findViewById(com.nordelor.player.R.id.scrollLayout);

        audioTab = titleBar.createTab();
        videoTab = titleBar.createTab();
        historyTab = titleBar.createTab();
        seedTab = titleBar.createTab();
        cloudTab = titleBar.createTab();

        videoListView = ((ListView) findViewById(com.nordelor.player.R.id.listview_video));
        audioListView = ((ListView) findViewById(com.nordelor.player.R.id.listview_audio));
        seedListView = ((ListView) findViewById(com.nordelor.player.R.id.listview_seed));
        historyListView = ((ListView) findViewById(com.nordelor.player.R.id.listview_history));
        cloudListView = ((ListView) findViewById(com.nordelor.player.R.id.listview_cloud));

        localMenuBar = new MenuPopup(context);
        rootMenuBar = new MenuPopup(context);
        historyMenuBar = new MenuPopup(context);
        audioMenuBar = new MenuPopup(context);
        cloudMenuBar = new MenuPopup(context);

        // The first argument is the id that onMenuItemClick switches on. editItem, loginItem,
        // settingsItem, exitItem and openFileItem are single instances shared by several popups,
        // so enabling or retitling one changes it in every popup that holds it.
        editItem = new MenuItem2(1, com.nordelor.player.R.drawable.btn_edit_normal, com.nordelor.player.R.string.btn_edit);
        loginItem = new MenuItem2(2, com.nordelor.player.R.drawable.btn_user_normal, com.nordelor.player.R.string.btn_login);
        settingsItem = new MenuItem2(3, com.nordelor.player.R.drawable.btn_set_normal,
                com.nordelor.player.R.string.tab_setting_text);

        clearHistoryItem = new MenuItem2(4, com.nordelor.player.R.drawable.btn_clear_history_normal,
                com.nordelor.player.R.string.btn_clear_history);
        openFileItem = new MenuItem2(5, com.nordelor.player.R.drawable.btn_open_file_normal, com.nordelor.player.R.string.btn_open_file);
        exitItem = new MenuItem2(6, com.nordelor.player.R.drawable.btn_exit, com.nordelor.player.R.string.btn_exit);

        refreshItem = new MenuItem2(7,
                com.nordelor.player.R.drawable.btn_refresh_cloud, com.nordelor.player.R.string.btn_refresh);

        sortItemRoot = new MenuItem2(8, com.nordelor.player.R.drawable.btn_sort_asc_normal,
                com.nordelor.player.R.string.btn_sort_az);
        sortNameLocalItem = new MenuItem2(9, com.nordelor.player.R.drawable.btn_sort_asc_normal,
                com.nordelor.player.R.string.btn_sort_az);
        sortItemAudio = new MenuItem2(16, com.nordelor.player.R.drawable.btn_sort_asc_normal,
                com.nordelor.player.R.string.btn_sort_az);
        sortItemCloud = new MenuItem2(17, com.nordelor.player.R.drawable.btn_sort_asc_normal,
                com.nordelor.player.R.string.btn_sort_az);

    }

    /**
     * Returns null when the current page's adapter does not exist yet (see setMediaList).
     */
    private List getCurrentData() {
        MediaAdapter adapter = getCurrentAdapter();
        return adapter == null ? null : adapter.getMediaList();
    }

    /**
     * Also resets activeMenuItem, which is why updateDisplay calls this right before showMenuBar
     * reads that field. Index 0 returns rootMenuBar and index 3 audioMenuBar.
     */
    private MenuPopup getCurrentMenuBar() {
        this.activeMenuItem = null;
        switch (currentTab) {
            case 2:
                this.activeMenuItem = this.clearHistoryItem;
                return this.historyMenuBar;
            case 0:
                return this.rootMenuBar;
            case 1:
                return this.localMenuBar;
            case 4:
                return this.cloudMenuBar;

            case 3:
                return this.audioMenuBar;
            default:
                return this.localMenuBar;
        }
    }

    /**
     * Maps the selected tab to the list type codes used by setMediaList, deleteItem and onDeleteItems:
     * 0→2, 1→1, 2→513, 3→3, 4→514, anything else →0.
     */
    private int getTabType() {
        // Reads the tab bar's selected position, not currentTab; onScreenChanged sets both to the
        // same index.
        switch (getTitleBar().getSelectedPosition()) {
            case 1:
                return 1;
            case 2:
                return 513;
            case 3:
                return 3;
            case 4:
                return 514;
            case 0:
                return 2;
            default:
                return 0;
        }
    }

    private void setupTabs() {
        //音乐
    	audioTab.setDisplayMode(1).setText(getResources().getString(com.nordelor.player.R.string.text_list_head_audio)).setTextColors(-1, -6233350);
        //视频
        videoTab.setDisplayMode(1).setText(getResources().getString(com.nordelor.player.R.string.text_list_head_video)).setTextColors(-1, -6233350);
        //记录
        historyTab.setDisplayMode(1).setText(getResources().getString(com.nordelor.player.R.string.text_list_head_history)).setTextColors(-1, -6233350);
        //种子
        seedTab.setDisplayMode(1).setText(getResources().getString(com.nordelor.player.R.string.text_list_head_seed)).setTextColors(-1, -6233350);
        //云盘
        cloudTab.setDisplayMode(1).setText(getResources().getString(com.nordelor.player.R.string.text_list_head_cloud)).setTextColors(-1, -6233350);
        titleBar.setIndicatorColor(-1);
        // Tabs are added in the order audio, video, history, seed, cloud, the same indexes
        // getCurrentAdapter uses.
        titleBar.addTab(audioTab);
        titleBar.addTab(videoTab);
        titleBar.addTab(historyTab);
        titleBar.addTab(seedTab);
        titleBar.addTab(cloudTab);
        // The cloud tab and its page, index 4, start hidden.
        titleBar.hideTab(cloudTab);
        titleBar.setSelectedTab(this.currentTab);
        scrollLayout.hideChild(4);

        // Shows the page for currentTab without animation, so the starting page matches the
        // selected tab.
        scrollLayout.snapToScreen(currentTab, false);
        // Each popup gets its own sort item but shares the common ones; the history popup has
        // neither a sort nor an edit entry.
        rootMenuBar.addItems(new MenuItem2[]{sortItemRoot, editItem, loginItem, settingsItem, exitItem});
        localMenuBar.addItems(new MenuItem2[]{sortNameLocalItem, openFileItem, editItem, loginItem, settingsItem, exitItem});
        cloudMenuBar.addItems(new MenuItem2[]{sortItemCloud, editItem, refreshItem, loginItem, settingsItem, exitItem});
        audioMenuBar.addItems(new MenuItem2[]{sortItemAudio, openFileItem, editItem, loginItem, settingsItem, exitItem});
        historyMenuBar.addItems(new MenuItem2[]{clearHistoryItem, loginItem, settingsItem, exitItem});
    }


    /**
     * Routes tab, swipe, bottom-bar, edit-bar, row-click and popup events to this view, and the
     * menu key on an open popup reaches onKey. The context-menu registrations made here are undone
     * by reset.
     */
    private void bindListeners() {
        titleBar.setOnTabClickedListener(this);
        scrollLayout.setOnMoveListener(this);
        bottomBar.setOnMenuClickListener(this);

        bottomEditBar.setOnEditItemClickListener(this);
        audioListView.setOnItemClickListener(this);
        videoListView.setOnItemClickListener(this);
        seedListView.setOnItemClickListener(this);
        historyListView.setOnItemClickListener(this);
        cloudListView.setOnItemClickListener(this);

        rootMenuBar.setOnKeyListener(this);
        rootMenuBar.setOnMenuItemClickListener(this);

        localMenuBar.setOnKeyListener(this);
        localMenuBar.setOnMenuItemClickListener(this);

        audioMenuBar.setOnKeyListener(this);
        audioMenuBar.setOnMenuItemClickListener(this);

        cloudMenuBar.setOnKeyListener(this);
        cloudMenuBar.setOnMenuItemClickListener(this);
        historyMenuBar.setOnKeyListener(this);
        historyMenuBar.setOnMenuItemClickListener(this);
        ((Activity) context).registerForContextMenu(audioListView);
        ((Activity) context).registerForContextMenu(videoListView);
        ((Activity) context).registerForContextMenu(cloudListView);
        ((Activity) context).registerForContextMenu(historyListView);
        ((Activity) context).registerForContextMenu(seedListView);
    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. Rule 13 with -1 is
     * RelativeLayout.CENTER_IN_PARENT set to TRUE, so the narrowed bar stays centered.
     */
    private void setTopBarWidth(int orientation) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (orientation == 2 ? topBarWidthLandscape
                        : topBarWidthPortrait), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(13, -1);
        titleBar.setLayoutParams(lp);
    }

    /**
     * Toggles the popup: an open one is closed even in edit mode, and a closed one is not opened
     * while editing. Before showing, the edit item and activeMenuItem are enabled only when the
     * page has at least one item; a missing adapter counts as empty.
     */
    private void showMenuBar(MenuPopup menuBar) {
        if (menuBar == null) {
            return;
        }
        if (menuBar.isShowing()) {
            menuBar.dismiss();
        } else {
            if (editing) {
                return;
            }
            List data = getCurrentData();

            if (data != null && data.size() > 0) {
                if (this.activeMenuItem != null) {
                    this.activeMenuItem.setEnabled2(true);
                }
                this.editItem.setEnabled2(true);

            } else {
                this.editItem.setEnabled2(false);
                if (this.activeMenuItem != null) {
                    this.activeMenuItem.setEnabled2(false);
                }
            }
            menuBar.refresh();
            updateMenuPosition(getResources().getConfiguration().orientation);
            // Gravity 85 is Gravity.BOTTOM | Gravity.RIGHT, so the offsets are measured from the
            // bottom-right corner and the popup sits just above the bottom bar.
            menuBar.showAtLocation(this, 85, this.menuXOffset, this.menuYOffset);
        }
    }

    /**
     * Outside tablet mode both stored offsets are 0, giving an x offset of -63. On a 1280×800
     * tablet it is 320 - 63 = 257 in landscape and 200 - 63 = 137 in portrait. The bottom bar
     * height is read at call time, so the bar must already be laid out.
     */
    private void updateMenuPosition(int orientation) {
        this.menuYOffset = bottomBar.getHeight();

        this.menuXOffset = ((orientation == 2 ? menuOffsetLandscape
                : menuOffsetPortrait) - 63);
    }

    /**
     * Expects the current page's adapter to exist. The refresh lets rows rebind with the marker
     * shown, and delete starts disabled because nothing is selected yet.
     */
    private void enterEditMode() {
        editing = true;
        bottomEditBar.setVisibility(View.VISIBLE);
        bottomEditBar.setDeleteEnable(false);
        getCurrentAdapter().notifyDataSetChanged();
    }

    /**
     * Clears the list and every mark on the current page but does not refresh the list;
     * onEditItemClick does that itself after calling this.
     */
    private void exitEditMode() {
        editing = false;
        bottomEditBar.setVisibility(View.GONE);
        selectedItems.clear();
        setAllSelected(false);
    }

    @Override
    public void setCurrentPosition(int position) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A menu-key release toggles the popup only outside edit mode; during editing the menu key
        // falls through to the listener.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP) && !editing) {
            updateDisplay();
            return true;

        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (bottomEditBar.getVisibility() == View.VISIBLE)) {
            editing = false;
            bottomEditBar.setVisibility(View.INVISIBLE);
            setAllSelected(false);
            selectedItems.clear();
            getCurrentAdapter().notifyDataSetChanged();
            return true;

        } else if (listViewListener != null) {
            return listViewListener.onKeyEvent(getTabType(), event);
        }
        return super.dispatchKeyEvent(event);
    }


    public BottomEditBar getBottomEditBar() {
        return this.bottomEditBar;
    }


    public MediaAdapter getCloudAdapter() {
        return this.cloudAdapter;
    }

    public ListView getCloudListView() {
        return this.cloudListView;
    }
    public TextView getCloudPathText()
    {
    	return this.cloudPathText;
    }

    public Tab getCloudTab() {
        return this.cloudTab;
    }

    /**
     * Maps currentTab to its adapter: 0 audio, 1 video, 2 history, 3 seed, 4 cloud, anything else
     * video. The result is null until setMediaList has built that page's adapter.
     */
    public MediaAdapter getCurrentAdapter() {
        switch (currentTab) {
            case 2:
                return this.historyAdapter;
            case 0:
                return this.audioAdapter;
            case 1:
                return this.videoAdapter;
            case 4:
                return this.cloudAdapter;
            case 3:
                return this.seedAdapter;
            default:
                return this.videoAdapter;
        }
    }


    @Override
    public int getItemState(int itemId) {
        // Only item 2 has a state, the login item's getTitle value, which setPageInfo(2, ...)
        // sets; every other id gives 0.
        switch (itemId) {
        	case 2:
        		return loginItem.getTitle();
            default:
                return 0;
        }
    }

    public ScrollLayout getScrollLayout() {
        return this.scrollLayout;
    }


    public QTabBar getTitleBar() {
        return this.titleBar;
    }

    @Override
    public boolean isEditing() {
        return this.editing;
    }

    @Override
    public void refreshList() {
        // Runs deleteItem for all five type codes, which refreshes every page whose adapter
        // exists.
        deleteItem(2);
        deleteItem(1);
        deleteItem(513);
        deleteItem(3);
        deleteItem(514);
    }

    /**
     * Removes nothing itself. For a known type code it refreshes that page's adapter if one
     * exists, and other codes are ignored.
     */
    @Override
    public void deleteItem(int type) {
        switch (type) {
            case 2:
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
                break;
            case 514:
                if (cloudAdapter != null) {
                    // The cloud page is refreshed by handing its adapter its own list back.
                    cloudAdapter.setMediaList(getCloudAdapter().getMediaList());
                }
                break;

            case 513:
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (seedAdapter != null) {
                    seedAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }

                break;
            // 1025 refreshes whichever page is current.
            case 1025:
                if (getCurrentAdapter() != null) {
                    getCurrentAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

	@Override
	public void onMoveStart() {
		// A swipe that starts between pages ends edit mode and drops the selection.
		this.exitEditMode();
		
	}

	
	@Override
	public void onTabClicked(Tab tab) {	
		// This runs before the snap while currentTab still names the page being left, so
		// setAllSelected clears the marks on that page.
		exitEditMode();

		scrollLayout.snapToScreen(tab.getPosition(), true);
	}
	
    @Override
    protected void onConfigurationChanged(Configuration config)
    {
      super.onConfigurationChanged(config);
      // In tablet mode the bar width follows the new orientation. An open popup is closed and
      // reopened at offsets computed for that orientation.
      if (this.tabletMode)
      {
        setTopBarWidth(config.orientation);
        if ((getCurrentMenuBar() != null) && (getCurrentMenuBar().isShowing()))
        {
          getCurrentMenuBar().dismiss();
          updateMenuPosition(config.orientation);
          getCurrentMenuBar().showAtLocation(this, 85, this.menuXOffset, this.menuYOffset);
        }
      }
    }
    
	@Override
	public void onEditItemClick(int pos) {
		// pos is the edit-bar button: 0 sends the selection to onDeleteItems, 1 marks all, 2
		// clears all, 3 leaves edit mode.
		boolean flag = false;
		  switch(pos)
	      {
	      default:
	        break;
		 case 0:
		        if (this.listViewListener != null)
		          this.listViewListener.onDeleteItems(getTabType(), this.selectedItems);
		        break;
		   case 1:
		        setAllSelected(true);
		        // Replaces any earlier selection with the whole list.
		        this.selectedItems.clear();
		        // Expects the current page to have data. Delete is enabled only when the list is
		        // non-empty.
		        this.selectedItems.addAll(getCurrentData());
		        flag = false;
		        if (this.selectedItems.size() > 0)
		          flag = true;
		        this.bottomEditBar.setDeleteEnable(flag);
		        getCurrentAdapter().notifyDataSetChanged();

		        break;
		   case 2:
		        setAllSelected(false);
		        this.selectedItems.clear();
		        getCurrentAdapter().notifyDataSetChanged();
		        this.bottomEditBar.setDeleteEnable(false);
		       
		        break;
		   case 3:
		        exitEditMode();
		        getCurrentAdapter().notifyDataSetChanged();

		        break;
	     }	
	}
	@Override
	protected void onFinishInflate()
	    {
	      super.onFinishInflate();
	      // findViews must run first, because setupTabs and bindListeners use the views and popups
	      // it creates.
	      findViews();
	      setupTabs();
	      bindListeners();
	      if (this.tabletMode)
	        setTopBarWidth(getResources().getConfiguration().orientation);
	    }
	
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		int tabType = getTabType();
	    // Expects the current page's adapter to exist.
	    IMedia media1 = getCurrentAdapter().getMedia(pos);
	    if (editing)
	    {
	    // In edit mode a tap flips the item's mark and rebinds only this row. selectedItems
	    // follows the new mark, and delete stays enabled while it is non-empty.
	    media1.setSelectDel(!media1.isSelectDel());
	    ((AbsListItemView)view).bind(media1);
	    if (media1.isSelectDel())
	    {
	    	selectedItems.add(media1);
	    } else
	    {
	    	selectedItems.remove(media1);
	    }
	    	bottomEditBar.setDeleteEnable(selectedItems.size() > 0 ? true : false);
	    }
	        // The listener hears every tap, in edit mode too, with the editing flag passed along.
	        if (listViewListener != null)
	          listViewListener.onItemClick(tabType, pos, media1, editing);
		
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		
		  // Handles keys from the open popups. A menu-key release goes through updateDisplay,
		  // which closes the popup because it is showing; other keys are left unhandled.
		  boolean processed = true;
		  if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP))
		    updateDisplay();
		  else
		    processed = false;

		  return processed;
	}

	@Override
	public void onMenuClick() {
		updateDisplay();
		
	}

	@Override
	public void onMenuItemClick(int pos) {
		boolean hasSelectItem = false;
	    // pos is the id given to each MenuItem2 in findViews. The current popup closes first,
	    // while currentTab still selects it.
	    getCurrentMenuBar().dismiss();
	    switch(pos)
	    {

	    case 4:
	    	if (this.listViewListener != null)
	        {
	    		// "Clear history" sends the whole history list to onDeleteItems, replacing any earlier
	    		// selection.
	    		selectedItems.clear();
	            // Expects the history adapter to exist.
	            selectedItems.addAll(historyAdapter.getMediaList());
	          this.listViewListener.onDeleteItems(513, this.selectedItems);
	        }
	    	break;
	    case 7:
	    	if (this.listViewListener != null)
	    	{
	          this.listViewListener.onMenuItemClick(pos);

	    	}
	    	break;
	    case 5:
	    	Intent intent = new Intent(this.getContext(), LocalFileManager.class);
	    	getContext().startActivity(intent);
	    	break;
	    case 9:
	    	// The listener does the sorting; this view only flips sortAscLocal, swaps the item's
	    	// icon and title, and refreshes the popup. Nothing changes when no listener is set.
	    	if (this.listViewListener != null)
	    	{
	          this.listViewListener.onMenuItemClick(pos);
	          hasSelectItem = !sortAscLocal;
	          this.sortAscLocal = hasSelectItem;
	          if (sortAscLocal == true) 
	          {
	          this.sortNameLocalItem.setIconRes(com.nordelor.player.R.drawable.btn_sort_asc_normal);
	          this.sortNameLocalItem.setTitle(com.nordelor.player.R.string.btn_sort_az);
	          } else 
	          {
	            this.sortNameLocalItem.setIconRes(com.nordelor.player.R.drawable.btn_sort_desc_normal);
	            this.sortNameLocalItem.setTitle(com.nordelor.player.R.string.btn_sort_za);
	          }

	          this.localMenuBar.refresh();

	      }
	      break;

	    case 16:
	    	  // Same pattern as the local sort item, for the audio popup.
	    	  if (this.listViewListener != null)
	    	  {
	    	    this.listViewListener.onMenuItemClick(pos);
	    	    hasSelectItem = !sortAscAudio;
	    	    this.sortAscAudio = hasSelectItem;
	    	    if (sortAscAudio == true) 
			    {
			          this.sortItemAudio.setIconRes(com.nordelor.player.R.drawable.btn_sort_asc_normal);
			          this.sortItemAudio.setTitle(com.nordelor.player.R.string.btn_sort_az);
			    } else 
			    {
			         this.sortItemAudio.setIconRes(com.nordelor.player.R.drawable.btn_sort_desc_normal);
			         this.sortItemAudio.setTitle(com.nordelor.player.R.string.btn_sort_za);

			    }
	    	    this.audioMenuBar.refresh();

	    	  }
	    	break;

	    case 8:
	    	// Same pattern, for the root popup.
	    	if (this.listViewListener != null)
	    	{
	    		this.listViewListener.onMenuItemClick(pos);
	    		hasSelectItem = !sortAscRoot;
	    		this.sortAscRoot = hasSelectItem;
		      if (sortAscRoot == true) 
		      {
		          this.sortItemRoot.setIconRes(com.nordelor.player.R.drawable.btn_sort_asc_normal);
		          this.sortItemRoot.setTitle(com.nordelor.player.R.string.btn_sort_az);
		      } else 
		      {
		          this.sortItemRoot.setIconRes(com.nordelor.player.R.drawable.btn_sort_desc_normal);
		          this.sortItemRoot.setTitle(com.nordelor.player.R.string.btn_sort_za);
		      }
		      this.rootMenuBar.refresh();

	    	}
	    	break;
	    case 17:
	    	// Same pattern, for the cloud popup.
	    	if (this.listViewListener != null)
	        {
	    	  this.listViewListener.onMenuItemClick(pos);
	          hasSelectItem = !sortAscCloud;
	          this.sortAscCloud = hasSelectItem;

		      if (sortAscCloud == true)
		      {
		          this.sortItemCloud.setIconRes(com.nordelor.player.R.drawable.btn_sort_asc_normal);
		          this.sortItemCloud.setTitle(com.nordelor.player.R.string.btn_sort_az);
		      } else 
		      {
		        this.sortItemCloud.setIconRes(com.nordelor.player.R.drawable.btn_sort_desc_normal);
		        this.sortItemCloud.setTitle(com.nordelor.player.R.string.btn_sort_za);
		      }

		      this.cloudMenuBar.refresh();

	        }
	    	break;
	    case 1:
	    	// Edit mode opens on whichever page is current.
	    	enterEditMode();
	    	  break;
	      //注销
	    case 2:
	        if (this.listViewListener != null)
	          this.listViewListener.onMenuItemClick(pos);
	    	break;
	      //退出
	    case 6:
	        if (this.listViewListener != null)
	          this.listViewListener.onMenuItemClick(pos);

	    	break;
	      //设置
	    case 3:
	    	startPadSettings();
	    	  break;
	      // Unknown ids do nothing beyond closing the popup.
	      default:
	          return;
	    }
	    
	}
	@Override
	public void onScreenChanged(int index)
	{
	   // Keeps the tab bar and currentTab on the same index, which getTabType and
	   // getCurrentAdapter rely on. The refresh lets rows rebind with the present edit state.
	   this.titleBar.setSelectedTab(index);
	   this.currentTab = index;
	   if (getCurrentAdapter() != null)
	      getCurrentAdapter().notifyDataSetChanged();
	 }
	/**
	 * Undoes the context-menu registrations made in bindListeners; context must still be the
	 * Activity.
	 */
	@Override
	public void reset() {
		
	    ((Activity)this.context).unregisterForContextMenu(this.audioListView);
	    ((Activity)this.context).unregisterForContextMenu(this.cloudListView);
	    ((Activity)this.context).unregisterForContextMenu(this.videoListView);
	    ((Activity)this.context).unregisterForContextMenu(this.historyListView);
	    ((Activity)this.context).unregisterForContextMenu(this.seedListView);

		
	}
	
	@Override
	public void setDBUtil(DBUtil dbUtil) {
		this.dbUtil = dbUtil;

		
	}
	@Override
	public void setMediaList(List mediaList, int type) {	
	    // Builds a fresh adapter for the type code and attaches it to its list, replacing any
	    // earlier one. Video and history rows use the preview layout and get a SyncImageLoader
	    // built from dbUtil, so setDBUtil should come first. Other codes are ignored.
	    switch(type)
	    {
	    default:
	    	break;
	    case 1:
	        int i;
			i = tabletMode ? com.nordelor.player.R.layout.preview_list_item_pad : com.nordelor.player.R.layout.preview_list_item;
			this.videoAdapter = new MediaAdapter(mediaList, 1, i, new SyncImageLoader(this.dbUtil));
			this.videoListView.setAdapter(this.videoAdapter);
	        break;

	    case 3:
	    	int i2;
			i2 = tabletMode ? com.nordelor.player.R.layout.icon_list_item_pad : com.nordelor.player.R.layout.icon_list_item;
			this.seedAdapter = new MediaAdapter(mediaList, 3, i2);
			this.seedListView.setAdapter(this.seedAdapter);
	    	break;

	    case 513:
	         int i1;
			i1 = tabletMode ? com.nordelor.player.R.layout.preview_list_item_pad : com.nordelor.player.R.layout.preview_list_item;
		    this.historyAdapter = new MediaAdapter(mediaList, 513, i1, new SyncImageLoader(this.dbUtil));
		    this.historyListView.setAdapter(this.historyAdapter);
	    	break;

	    case 2:
	        int i3;
			i3 = tabletMode ? com.nordelor.player.R.layout.icon_list_item_pad : com.nordelor.player.R.layout.icon_list_item;
			this.audioAdapter = new MediaAdapter(mediaList, 2, i3);
			this.audioListView.setAdapter(this.audioAdapter);
	    	break;
	    case 514:
	    int i4;
		i4 = tabletMode ? com.nordelor.player.R.layout.icon_list_item_pad : com.nordelor.player.R.layout.icon_list_item;
		this.cloudAdapter = new MediaAdapter(mediaList, 514, i4);
		this.cloudListView.setAdapter(this.cloudAdapter);
	  
	      break;
	    }
	    
	
	}

	
	@Override
	public void setItemDeleteEnable(boolean enabled) {
		// Sets the delete button directly, overriding the state this view derives from
		// selectedItems.
		this.bottomEditBar.setDeleteEnable(enabled);	
	}

	@Override
	public void setOnListViewListener(
			OnListViewListener listViewListener) {
		this.listViewListener = listViewListener;
		
	}
	
	@Override
	public void scrollToPosition(int pos) {
	}
	@Override
	public void updateDisplay() {
	    showMenuBar(getCurrentMenuBar());
	}
	  
	@Override
	public void setItemVisible(int itemId) {

		
	}
	@Override
	public void setPageInfo(int pageType, int value, int extra) {
		// pageType 2 sets the login item's title to value; any other type only refreshes all five
		// popups.
		switch (pageType)
		{
		case 2:
			loginItem.setTitle(value);
			break;
		default:
			cloudMenuBar.refresh();
			this.rootMenuBar.refresh();
			this.historyMenuBar.refresh();
			this.audioMenuBar.refresh();
			this.localMenuBar.refresh();
			break;
		}
			
	}

	
}
