/*
 * One-handed player overlay that shows an arc menu and a row of top buttons in the bottom corner
 * on the side the user touched. It forwards menu, seek and button actions to a
 * PlayerControlListener. onFinishInflate looks up the child views and wires their listeners, and
 * onAttachedToWindow seeds the volume and builds the seek-time popup; both must come before the
 * controls are shown or hidden. showControlsAt picks the side, togglePlayPause lays the controls
 * out and shows them, and hideControls takes them down. seeking is true while the progress thumb
 * is held, and isLocked reports it.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.player.R;
import com.nordelor.player.util.TaskBitInfor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SingleHandPlayerView extends AbstractPlayerView implements View.OnClickListener,ArcMenu.ArcItemListener,
ProgressTrack.ProgressListener{

	private Context context5;
	private WindowManager windowManager;
	
	private LinearLayout bufferInfoLayout;
	private LinearLayout lyricsContainer;
	private LinearLayout topLayout;
	private TextView bufferText;
	private TextView screenInfoText;
	private ImageButton aspectRatioButton;
	private ImageButton playSpeedButton;
	PlayerMenu playerMenu;
	private ProgressTrack progressBar;
	private ArcMenu menuBar;
	private VolumeTrack volumeBar;
	private ArcMenu volumeButton;
	private TextView lyricsText;
	private ImageButton nPlusButton;
	boolean menuShowing=false;
	Timer timer3=new Timer();
	TimerTask timerTask=new ControlHideTask(this);
	private PopupWindow timePopup;
	private TextView timeTipText;
	/**
	 * Reused buffers for the popup position, so no allocation happens per progress update.
	 */
	private int[] mViewLoc = new int[2];
	private PointF mOffset = new PointF();
	private Drawable leftBgDrawable;
	private Drawable rightBgDrawable;
	
	/**
	 * Popup size in pixels; updateTimePopup uses it to offset the popup from the thumb and center
	 * it vertically.
	 */
	private int popupWidth=100;
	private int popupHeight=30;
	/**
	 * 0 puts the controls at the bottom-left corner and 1, the default, at the bottom-right; set
	 * by showControlsAt.
	 */
	private int handSide=1;
	boolean seeking=false;
	private int longSide;
	private int shortSide;
	/**
	 * Holds the bottom corner that isTouchOnControls measures from, not the middle of the screen.
	 */
	private Point screenCenter;
	private int menuSizePx;
	private boolean showNPlus=false;
	private boolean showSpeedUp=false;
	private PlayerControlListener viewListener;

	
	public SingleHandPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context5=context;
		windowManager=(WindowManager) context5.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm=new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Menu side length is 230 dp, e.g. 690 px at density 3.
		menuSizePx=(int)(dm.density*230);
		// Both branches leave longSide as the horizontal extent and shortSide as the vertical one
		// for the current orientation: a 1080x1920 portrait display gives longSide 1080 and
		// shortSide 1920.
		if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
			this.longSide=dm.widthPixels>dm.heightPixels?dm.widthPixels:dm.heightPixels;
			this.shortSide=dm.widthPixels>dm.heightPixels?dm.heightPixels:dm.widthPixels;
		}else {
			this.longSide=dm.widthPixels<dm.heightPixels?dm.widthPixels:dm.heightPixels;
			this.shortSide=dm.widthPixels<dm.heightPixels?dm.heightPixels:dm.widthPixels;
		}
		// Starts at the bottom-right corner; isTouchOnControls resets it for the current hand
		// side.
		this.screenCenter = new Point(longSide, shortSide);	
		// The first run comes after 2 s and then every 2 s, until release cancels the timer.
		timer3.schedule(timerTask, 2000, 2000);
	}
	@Override
	public void release() {
		if (timer3!=null) {
			timer3.cancel();
			// Nulling makes a second release skip cancel; a cancelled Timer cannot take new tasks.
			timer3=null;
		}
		super.release();
	}
	/**
	 * Looks up the child views and takes the four controls that playerMenu owns; it needs the
	 * inflated hierarchy, so onFinishInflate calls it before setListeners.
	 */
	private void startTimer() {
		playerMenu=(PlayerMenu) findViewById(R.id.menu);
		lyricsContainer=(LinearLayout) findViewById(R.id.play_music_lrc_container);
		bufferInfoLayout=(LinearLayout) findViewById(R.id.buffer_info_layout);
		topLayout=(LinearLayout) findViewById(R.id.top_layout);
		lyricsText=(TextView) findViewById(R.id.play_music_lrc);
		bufferText =(TextView) findViewById(R.id.buffer_text);
		screenInfoText =(TextView) findViewById(R.id.screen_info_text);
		aspectRatioButton=(ImageButton) findViewById(R.id.aspect_ratio_button);
		nPlusButton=(ImageButton) findViewById(R.id.n_plus_button);
		playSpeedButton=(ImageButton) findViewById(R.id.play_speed);
		
		progressBar=playerMenu.getProgressBar();
		menuBar=playerMenu.getMenuBar();
		volumeBar=playerMenu.getVolumeBar();
		volumeButton=playerMenu.getVolumeButton();
	}
	/**
	 * timePopup is created in onAttachedToWindow, so this method and hideControls rely on the view
	 * being attached first.
	 */
	private void dismissTimePopup() {
		this.timePopup.dismiss();
	}
	private void setListeners() {
		this.menuBar.setSelectListener(this);
		volumeButton.setSelectListener(this);
		progressBar.addProgressListener(this);
		volumeBar.addProgressListener(this);
		aspectRatioButton.setOnClickListener(this);
		nPlusButton.setOnClickListener(this);
		playSpeedButton.setOnClickListener(this);
		
	}
	/**
	 * Mode 1 shows the real image, 2 full and 3 full-real; 0 and any other value keep the best-fit
	 * image.
	 */
	private void setRatioButtonImage(int ratioMode) {
		 int imageResId = R.drawable.btn_ratio_best;
	        switch(ratioMode) {
	            case 2:
	                imageResId = R.drawable.btn_ratio_full;
	                break;
	            case 3:
	                imageResId = R.drawable.btn_ratio_full_real;
	                break;
	            case 1:
	                imageResId = R.drawable.btn_ratio_real;
	                break;
	        }
	        aspectRatioButton.setImageResource(imageResId);
	}
	private void setTimeTip(CharSequence text) {
		timeTipText.setText(text);
	}
	/**
	 * Places the popup beside the progress thumb in screen coordinates: on handSide 1 it sits left
	 * of the thumb with a 15 px gap, otherwise to its right. A menu at (800, 1200) with thumb
	 * offset (50, 40) on side 1 gives x = 850 - 100 - 15 = 735 and y = 1240 - 15 = 1225. With
	 * showing true the popup opens; with false it only moves, and the -1 sizes keep its current
	 * size.
	 */
	private void updateTimePopup(boolean showing) {
		playerMenu.getLocationOnScreen(mViewLoc);
		playerMenu.getProgressBar().getThumbOffset(mOffset);
		int x=(int)(mViewLoc[0]+mOffset.x);
		int y=(int)(mViewLoc[1]+mOffset.y);
		if (this.handSide==1) {
			x=x-popupWidth-15;
			timePopup.setBackgroundDrawable(rightBgDrawable);
		}else {
			timePopup.setBackgroundDrawable(leftBgDrawable);
			x=x+15;
		}
		y=y-popupHeight/2;
		if (showing) {
			timePopup.showAtLocation(playerMenu, Gravity.NO_GRAVITY, x, y);
		}else {
			timePopup.update(x, y,-1,-1);
		}
		
	}
	@Override
	public void updateUI() {
		// Hides the buffering notice that setInfoText shows.
		if (bufferInfoLayout!=null&&bufferInfoLayout.getVisibility()==View.VISIBLE) {
			bufferInfoLayout.setVisibility(View.GONE);
		}
	}
	@Override
	protected void hideControls() {
		if (topLayout.getVisibility()==View.VISIBLE) {
			topLayout.setVisibility(View.GONE);
		}
		if (playerMenu.getVisibility()==View.VISIBLE) {
			// INVISIBLE, unlike the GONE used for the other views, keeps the menu's layout space.
			playerMenu.setVisibility(View.INVISIBLE);
		}
		if (screenInfoText.getVisibility()==View.VISIBLE) {
			screenInfoText.setVisibility(View.GONE);
		}
		dismissTimePopup();
		setIsShowing(false);
		this.menuShowing=false;
		playerMenu.touching=false;
	}
	@Override
	public TextView getMusicLyricsView() {
		return lyricsText;
	}
	@Override
	public int getVolumeProgress() {
		return volumeBar.getVolume();
	}
	@Override
	public boolean isTouchOnControls(MotionEvent event) {
	 // A touch counts when it lies within 260 dp of the bottom corner on the current hand side,
	 // e.g. 780 px at density 3. The display metrics are fetched only for the density.
	 boolean hitTest = false;
	 DisplayMetrics metrics = new DisplayMetrics();
     windowManager.getDefaultDisplay().getMetrics(metrics);
     if(handSide==0){
         screenCenter.x = 0;
         screenCenter.y = shortSide;
     }else{
         screenCenter.x = longSide;
         screenCenter.y = shortSide;
     }
     float dist = GeometryUtil.distance(event.getX(), event.getY(), 
             screenCenter.x , screenCenter.y);
     if(dist < 260 * metrics.density ){
         hitTest = true;
     }
     return hitTest;
	}
	
	@Override
	public boolean isLocked() {
	
		// True only while the progress thumb is held, between onProgressPress and
		// onProgressRelease.
		return seeking;
	}
	  @Override
	  protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    volumeBar.setMax(getMaxVolumeProgress());
	    // The volume bar uses 10 steps per volume unit, so volume 7 sets 70, which setVolumeButton
	    // maps to level 2.
	    volumeBar.setVolume(10*getVolume());
	    setVolumeButton(10*getVolume());
	    // Flag 1 is the same value that setPlayStatus(257) and a click that starts playback set.
	    playerMenu.setControlFlag(1);
	    if (getIsPlayAudio()) {
	    	lyricsContainer.setVisibility(View.VISIBLE);
	    	// Landscape and portrait use different lyric backgrounds; onSeekProgress swaps them
	    	// when its orientation argument changes.
	    	if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
	    		
				lyricsContainer.setBackgroundResource(R.drawable.musis_play_bg_land);
			}else {
				lyricsContainer.setBackgroundResource(R.drawable.musis_play_bg);
			}
	    	
	    	
	    	
	    }else{
	    	lyricsContainer.setVisibility(View.GONE);
	    }
	    leftBgDrawable=context5.getResources().getDrawable(R.drawable.ic_time_bg_left);
	    rightBgDrawable=context5.getResources().getDrawable(R.drawable.ic_time_bg_right);
	    // The popup holds one centered TextView, filled by setTimeTip, at the fixed 100 x 30 px
	    // size.
	    timePopup=new PopupWindow(context5);
	    timeTipText=new TextView(context5);
	    timeTipText.setGravity(Gravity.CENTER);
	    timePopup.setContentView(timeTipText);
	    timePopup.setWidth(popupWidth);
	    timePopup.setHeight(popupHeight);
	  }
	@Override
	public void onClick(View v) {
		// Marks an ongoing interaction before any action, as each listener callback in this class
		// does.
		this.setIsControling(true);
		switch (v.getId()) {
		case R.id.n_plus_button:
			if (viewListener!=null)
				viewListener.onLock();
			break;  
		case R.id.aspect_ratio_button:
			int ratioMode=getRatioMode();
			// Prefix increment and then modulo cycles the modes 0, 1, 2, 3 and back: 3 becomes 4 %
			// 4 = 0.
			ratioMode=++ratioMode%4;
			setRatioMode(ratioMode) ;
			setRatioButtonImage(ratioMode);
			if (viewListener!=null)
				viewListener.onStatusChanged(ratioMode);
			break;
		case R.id.play_speed:
			if (viewListener!=null)
				viewListener.onUnlock();
			break;
		default:
			break;
		}
	}
	  @Override
	  protected void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
	  }
	  @Override
	  protected void onFinishInflate() {
	   super.onFinishInflate();
	   // The views must be looked up before setListeners registers on them.
	   startTimer();
	   setListeners();
	  }
	@Override
	public void onProgressPress(ProgressTrack track) {
		this.setIsControling(true);
		// Only the progress bar opens the popup and sets seeking; a press on the volume bar only
		// marks the interaction.
		if (this.progressBar==track) {
			updateTimePopup(true);
			this.seeking=true;

		}
		
	}
	@Override
	public void onProgressRelease(ProgressTrack track) {
		this.setIsControling(true);
		recordTouchTime();
		
		if (this.progressBar==track) {
			this.dismissTimePopup();
	    	seeking=false;
	    	// The final position is reported only on release, through onRatioChanged, and not on
	    	// each drag step.
	    	if (viewListener!=null)
				viewListener.onRatioChanged(progressBar.getProgress()) ;
	    }
	
	}
	@Override
	public void onSeekProgress(int seekDir) {
		 DisplayMetrics dm=new DisplayMetrics();
		 windowManager.getDefaultDisplay().getMetrics(dm);
		// seekDir is compared against the Configuration orientation constants. The sides are
		// recomputed as in the constructor, and during audio playback the lyrics background is
		// swapped to match.
		if (seekDir==Configuration.ORIENTATION_LANDSCAPE) {
			this.longSide=dm.widthPixels>dm.heightPixels?dm.widthPixels:dm.heightPixels;
			this.shortSide=dm.widthPixels>dm.heightPixels?dm.heightPixels:dm.widthPixels;
			if (this.getIsPlayAudio()) {
		    	lyricsContainer.setBackgroundResource(R.drawable.musis_play_bg_land);
			}
		}else {
			this.longSide=dm.widthPixels<dm.heightPixels?dm.widthPixels:dm.heightPixels;
			this.shortSide=dm.widthPixels<dm.heightPixels?dm.heightPixels:dm.widthPixels;
			if (this.getIsPlayAudio()) {
		    	lyricsContainer.setBackgroundResource(R.drawable.musis_play_bg);
			}
		}

	}
	@Override
	public void onItemPressed(ArcMenu.ArcItem item, boolean up) {
		this.setIsControling(true);
		
	}
	@Override
	public void onItemClicked(ArcMenu.ArcItem item) {
		this.setIsControling(true);
		recordTouchTime();
		// menuBar and volumeButton both report here, and the id alone picks the action, whichever
		// menu sent it.
		int id=item.getId();
		switch (id) {
		case 0:
			// Starting playback sets flag 1 and sends 257 through onSeekTo. Pausing sets flag 0
			// and sends 258, the same codes setPlayStatus accepts.
			if (!isPlaying()) {
				setIsPlaying(true);
				playerMenu.setControlFlag(1);
		    	if (viewListener!=null) 
		    		 viewListener.onSeekTo(257) ;
			}else{
				 setIsPlaying(false);
				 playerMenu.setControlFlag(0);
				 if (viewListener!=null) 
					 viewListener.onSeekTo(258) ;
			}
			break;
		case 1:
	    	// Steps back, clamped at 0: progress 5000 with a step of 10000 gives 0.
	    	int back=progressBar.getProgress()-getBackOrForwardTime();
	    	if (back<0)
				back=0;
			progressBar.setProgress(back);
			if (viewListener!=null)
				viewListener.onRatioChanged(back);
			break;
		case 2:
			// Steps forward, clamped at the total duration.
			int forward=progressBar.getProgress()+getBackOrForwardTime();
			if (forward>getTotalDuration())
				forward=getTotalDuration();
			progressBar.setProgress(forward);
			if (viewListener!=null)
				viewListener.onRatioChanged(forward);
			break;
		case 3:
			if (isMuted()) {
				setIsMute(false);
			}else{
				setIsMute(true);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onProgressChanged(ProgressTrack track, int progress) {
		this.setIsControling(true);
		if (this.progressBar==track) {
			// Progress is formatted as a Date, so it is read as milliseconds.
			setTimeTip(this.timeFormat.format(new Date(progress)));
			updateTimePopup(false);
		}
		else if(this.volumeBar==track){
			// Volume bar drags take effect at once, while a progress drag is reported only on
			// release.
			applyVolume(progress,true);
		}
		
	}
	@Override
	public void releaseResources() {
		
	}
	@Override
	public void setBrightness(float brightness) {
		// Float.toString keeps the short decimal form, so 0.29 stays 0.29. Multiplying that by 100
		// gives exactly 29 before intValue truncates, rather than a binary product just below 29.
		BigDecimal b1=new BigDecimal(Float.toString(brightness));
		BigDecimal b2=b1.multiply(new BigDecimal("100"));
		StringBuilder sb=new StringBuilder();
		sb.append(getResources().getString(R.string.screen_brightness)).append(b2.intValue()).append("%");
		screenInfoText.setText(sb.toString());
		screenInfoText.setVisibility(View.VISIBLE);
	}
	@Override
	public void setBufferProress(TaskBitInfor info) {
	    // Buffer info reaches the bar only while the controls are shown.
	    if (this.isShowing())
	    	progressBar.setBufferInfo(info);
		
	}
	@Override
	public void setDuration(int duration) {
		String formatDuration=timeFormat.format(new Date(duration));
	    progressBar.setMax(duration);
	    progressBar.setDurationText(formatDuration);
	}

	@Override
	public void setIsShowNPlus(boolean isShowNPlus) {
		this.showNPlus=isShowNPlus;
		// The flag takes effect at once only while the controls are shown; otherwise
		// togglePlayPause applies the stored flag the next time they appear.
		if (this.isShowing()) {
			if (showNPlus&&nPlusButton.getVisibility()!=View.VISIBLE) {
				nPlusButton.setVisibility(View.VISIBLE);
			}else if(!showNPlus&&nPlusButton.getVisibility()==View.VISIBLE){
				nPlusButton.setVisibility(View.GONE);
			}
		}
		
	}
	@Override
	public void setIsShowSpeedUp(boolean isShowSpeed) {
		this.showSpeedUp=isShowSpeed;
		// Same rule as setIsShowNPlus: the flag is stored now, but applied now only while the
		// controls are shown.
		if (this.isShowing()) {
			if (showSpeedUp&&playSpeedButton.getVisibility()!=View.VISIBLE) {
				playSpeedButton.setVisibility(View.VISIBLE);
			}else if(!showSpeedUp&&playSpeedButton.getVisibility()==View.VISIBLE){
				playSpeedButton.setVisibility(View.GONE);
			}
		}
		
	}
	@Override
	public void setIsSpeeding(boolean isSpeeding) {
		if (isSpeeding) {
			playSpeedButton.setImageResource(R.drawable.btn_single_speeding);
		}else{
			playSpeedButton.setImageResource(R.drawable.btn_single_speed);
		}
	}
	@Override
	public void setOnViewListener(PlayerControlListener listener) {
		this.viewListener=listener;
	}
	@Override
	public void setPlayStatus(int playStatus) {
		switch (playStatus) {
		case 257:
			setIsPlaying(true);
			playerMenu.setControlFlag(1);
			break;
		case 258:
			setIsPlaying(false);
			playerMenu.setControlFlag(0);
		default:
			break;
		}
	}
	@Override
	public void setProgress(int progress) {
		// While the controls are hidden the bar is not updated, so it shows a stale position until
		// the next call after they are shown.
		if (this.isShowing())
		    progressBar.setProgress(progress);
	}
	@Override
	public void setSubtitle(CharSequence text) {
		// Subtitle text is written only while the buffer layout is visible, and is dropped
		// otherwise.
		if (bufferInfoLayout!=null&&bufferInfoLayout.getVisibility()==View.VISIBLE) {
			bufferText.setText(text);
		}
	}
	@Override
	public void setTitle(String title) {
		
	}
	@Override
	public void setVolumeButton(int volumeProgress) {
		// Buckets: 0 or less is level 0, 1 to 50 is level 1, 51 to 100 is level 2, and above 100
		// is level 3; e.g. 70 gives level 2.
		if (volumeProgress<=0) {
			playerMenu.setVolumeLevle(0);
		}else if (volumeProgress>0&&volumeProgress<=50) {
			playerMenu.setVolumeLevle(1);
		}else if (volumeProgress>50&&volumeProgress<=100) {
			playerMenu.setVolumeLevle(2);
		}else{
			playerMenu.setVolumeLevle(3);
		}	
	}
	@Override
	public void setVolumeProgress(int volumeProgress) {
		this.volumeBar.setVolume(volumeProgress);
		
	}
	@Override
	public void setInfoText(CharSequence infotxt) {

		// Shows the buffer notice; updateUI hides it again.
		if (bufferText!=null&&bufferInfoLayout!=null&&infotxt!=null) {
			bufferText.setText(infotxt);
			bufferInfoLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows the controls rather than toggling anything. It marks them showing, sizes the menu to
	 * menuSizePx at the bottom corner of handSide and rebuilds the top row.
	 */
	@Override
	public void togglePlayPause() {
			this.menuShowing = true;
	        recordTouchTime();
	        RelativeLayout.LayoutParams topParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	        RelativeLayout.LayoutParams menuparams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	        menuparams.width=menuSizePx;
	        menuparams.height=menuSizePx;
	        menuparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        // The ratio button is made visible only for video; for audio its visibility is left
	        // unchanged here.
	        if (!getIsPlayAudio()) {
	        	aspectRatioButton.setVisibility(View.VISIBLE);
			}
	        if (showNPlus) {
				nPlusButton.setVisibility(View.VISIBLE);
			}else{
				nPlusButton.setVisibility(View.GONE);
			}
	        if (showSpeedUp) {
				playSpeedButton.setVisibility(View.VISIBLE);
			}else{
				playSpeedButton.setVisibility(View.GONE);
			}
	        // Any side other than 0 falls through default to the right-hand layout. The top-row
	        // order is mirrored between the two sides, and removeAllViews detaches the buttons
	        // before they are added back.
	        switch(handSide){
	            default:
	            case 1: 
	                // -1 is RelativeLayout.TRUE, the same value the one-argument addRule uses.
	                topParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
	                topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
	                topLayout.removeAllViews();
	                topLayout.addView(nPlusButton);
	                topLayout.addView(playSpeedButton);
	                topLayout.addView(aspectRatioButton);
	                menuparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
	                playerMenu.setShowLocation(1);
	                break;
	            case 0: 
	                topParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
	                topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	                topLayout.removeAllViews();
	                topLayout.addView(aspectRatioButton);
	                topLayout.addView(playSpeedButton);
	                topLayout.addView(nPlusButton);
	                menuparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
	                playerMenu.setShowLocation(0);
	                break;
	        }

	        topLayout.setLayoutParams(topParams);
	        playerMenu.setLayoutParams(menuparams);     
               
	        playerMenu.setVisibility(View.VISIBLE);
	        topLayout.setVisibility(View.VISIBLE);
	        setIsShowing(true);
	}
	@Override
	protected void onVolumeChanged(int volume) {
	    // A volume change brings the controls up.
	    togglePlayPause();	
	}
	@Override
	protected void showControlsAt(MotionEvent event) {
	    float x = event.getX();
	    // Touches at or left of the display's horizontal middle use the left corner: on a 1920 px
	    // wide display, x 960 gives side 0 and x 961 gives side 1.
	    if (x <= windowManager.getDefaultDisplay().getWidth()/2)
	        handSide = 0;
	    else
	        handSide = 1;
	    togglePlayPause();
	}

}
