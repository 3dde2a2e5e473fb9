/*
 * Shows a web layout with an action button whose label follows a state code returned by
 * CoolBrowserLinker.check(). The code is read in onCreate and again in each onResume, and
 * updateButtonText maps it to a label. The linker gets a DownloadHandler bound to this activity,
 * and resetState and showInstallDialog are package-visible entry points. The button container sits
 * at the top left in portrait and at the bottom right otherwise, with margins taken from the
 * display size and recomputed on configuration changes.
 */
package com.nordelor.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.player.util.CoolBrowserLinker;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.PlayerActivity;
import com.nordelor.player.view.AlertDialogHelper;

public class PadWebActivity extends PlayerActivity implements View.OnClickListener {

	private LinearLayout buttonContainer;
	Button actionButton;
	TextView statusText;
	int downloadState;
	private int tabItemHeight;
    private CoolBrowserLinker browserLinker;
    
    /**
     * Handed to CoolBrowserLinker so it can post messages that DownloadHandler handles for this
     * activity.
     */
    private Handler handler = new DownloadHandler(this);

	/**
	 * Returns to state 777, which updateButtonText shows as the download label, and hides the
	 * status text.
	 */
	final void resetState()
	{
		statusText.setVisibility(View.GONE);
		actionButton.setEnabled(true);
		actionButton.setText(R.string.btn_download);
		downloadState = 777;
	}

	final void showInstallDialog()
	{
        //弹出对话框提示安装浏览器
        new AlertDialogHelper.AlertDialogBuilder(this)
        .setTitle(R.string.dialog_title_info)
        .setMessage(R.string.msg_install_browser)
        .setPositiveButton(R.string.dialog_positive_button, new InstallBrowserClickListener(this))
        .setNegativeButton(R.string.dialog_clear_negative_button, new DismissPadClickListener(this))
        .create()
        .show();
	}
	
	/**
	 * State codes: 775 open, 777 download, 784 downloading, 776 install. Any other code leaves the
	 * text unchanged.
	 */
	final void updateButtonText()
	{
		switch(downloadState) {
		case 775:
			actionButton.setText(R.string.btn_open);
			break;
		case 777:
			actionButton.setText(R.string.btn_download);
			break;
		case 784:
			actionButton.setText(R.string.btn_downloading);
			break;
		case 776:
			actionButton.setText(R.string.btn_install);
			break;
		}
	}
	
	private void layoutBottomRight()
	{
	    int width = getWindowManager().getDefaultDisplay().getWidth();
	    int heigth = getWindowManager().getDefaultDisplay().getHeight();
	    
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.rightMargin = (int)getResources().getDimension(R.dimen.button_download_browser_margin);
		// For example, a height of 800 and a tab height of 60 give 40 + 60 = 100, so the container
		// sits above the bottom tab bar.
		params.bottomMargin = heigth/20 + tabItemHeight;
		buttonContainer.setLayoutParams(params);
	}
	
	private void layoutForOrientation()
	{
		int orientation = getResources().getConfiguration().orientation;
		Log.i("PadWebActivity","click Orientation" + orientation);
		// Every orientation other than portrait, including undefined, uses the bottom-right
		// layout.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutTopLeft();
		} else {
			layoutBottomRight();
		}
	}
	
	private void layoutTopLeft()
	{
	    int width = getWindowManager().getDefaultDisplay().getWidth();
	    int heigth = getWindowManager().getDefaultDisplay().getHeight();
	    
	    RelativeLayout.LayoutParams params = 
			new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    // For example, a 600 by 1024 display gives a left margin of 50 and a top margin of 256.
	    params.leftMargin = width/12;
	    params.topMargin = heigth/4;
	    buttonContainer.setLayoutParams(params);
	}
	 
	@Override public void onClick(View v) {
	    v.getId();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Recomputes the margins from the display size after the change.
        layoutForOrientation();
    }
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_web);
		
		// Must be read before layoutForOrientation, because the bottom-right margin adds it.
		tabItemHeight = (int)getResources().getDimension(R.dimen.view_bottom_tab_item_height);
		
		actionButton.setOnClickListener(this);
			
		statusText.setVisibility(View.GONE);
		
		browserLinker = new CoolBrowserLinker(this, handler);
		downloadState = browserLinker.check();
		
		updateButtonText();
		layoutForOrientation();
	}

	
    @Override
    protected void onResume() {
        super.onResume();

        // Checked again so the button reflects any state change made while the activity was in the
        // background.
        downloadState = browserLinker.check();
        updateButtonText();
    }
    
}
