/*
 * Player control overlay that arranges a top seek strip, a bottom button bar and a left panel, and
 * forwards user actions to a PlayerControlListener. onFinishInflate looks up the views, binds
 * clicks, reads the orientation and inflates the top strip for that orientation. onSeekProgress
 * rebuilds that strip on rotation and carries over its text and position. togglePlayPause reveals
 * all three panels through onVolumeChanged with codes 18, 17 and 19, and hideControls animates
 * them away. A repeating Timer runs BothHandsHideTask every two seconds until release cancels it;
 * progress and buffer updates apply only while isShowing() is true, and bufferTracking doubles as
 * the isLocked state.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordelor.player.R;
import com.nordelor.player.util.TaskBitInfor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BothHandsPlayerView extends AbstractPlayerView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BufferingSeekBar.BufferingSeekBarListener{

	public static String TAG = "BothHandsPlayerView";
	
	private PlayerControlListener viewListener;
	/**
	 * Started in the constructor with a two-second delay and period; release cancels it and nulls
	 * the field, so a second release skips the cancel.
	 */
	Timer timer2 = new Timer();
	/**
	 * Built with a reference to this view; a Timer runs its tasks on the Timer's own background
	 * thread, not the UI thread.
	 */
	TimerTask timerTask = new BothHandsHideTask(this);
	
	private LinearLayout seekbarLayout, playerLayout, bufferInfoLayout, musicLrcContainer, playLeftLayout;
	private BufferingSeekBar progressSeekBar;
	private SeekBar volumeSeekBar;
	private TextView bufferText, musicLrcView;
	private TextView screenInfoText;
	private TextView playDuration;
	private TextView totalDuration2;
	private ImageButton playButton;
	private ImageButton rewButton;
	private ImageButton ffButton;
	private ImageButton volumeButton;
	private ImageButton aspectRatioButton;
	private ImageButton nPlusButton;
	private ImageButton playSpeedButton;

	private Animation disappearTopAnim, displayTopAnim, displayBottomAnim, disappearBottomAnim;
	private Animation pushLeftOutAnim, pushRightInAnim;
	
	private Context context2;
	private WindowManager windowManager;
	private int touchAreaHeight;
	/**
	 * Rectangle tested by isTouchOnControls; onSeekProgress later resizes only its width, so its
	 * height stays as computed here.
	 */
	private Rect touchArea;
	
	/**
	 * Orientation the current top strip was inflated for; startTimer picks the landscape or
	 * portrait layout from it.
	 */
	private int orientation;
	
	/**
	 * showNPlus and showSpeedUp keep the requested button visibility so onVolumeChanged can apply
	 * it when panels next appear; isSpeeding lets onSeekProgress restore the speed icon after a
	 * rebuild.
	 */
	private boolean showNPlus = false; 
	private boolean showSpeedUp = false;
	private boolean isSpeeding = false;

	/**
	 * True while the progress bar is being dragged, between onBufferStartTracking and
	 * onBufferStopTracking; isLocked returns it.
	 */
	boolean bufferTracking = false; 	
	boolean seekTracking = false; 		
	/**
	 * Set by togglePlayPause and cleared by hideControls.
	 */
	boolean controlsVisible = false;

	public BothHandsPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		context2 = context;
		bufferTracking = false;
		seekTracking = false;
		showNPlus = false; 
		showSpeedUp = false;
		isSpeeding = false;

		windowManager = (WindowManager) context2.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// touch area: a strip along the top, a quarter of the shorter screen side high
		touchAreaHeight = height < width ? height : width; 
		// For a 1920x1080 display the strip is 1920 wide and 1080 / 4 = 270 pixels high.
		touchAreaHeight /= 4;
		touchArea = new Rect(0, 0, width, touchAreaHeight);
		timer2.schedule(timerTask, 2000, 2000);
	}

	@Override
	public void release(){
		if (timer2 != null){
			timer2.cancel();
			timer2 = null;
		}
		
		super.release();
	}

	@Override
	public void releaseResources(){

	}

	@Override
	public void setIsShowNPlus(boolean isShow) {

		showNPlus = isShow; 
		// While hidden only the flag changes; onVolumeChanged(18) applies it when the bottom bar
		// next appears.
		if(isShowing()){
			if(showNPlus && nPlusButton.getVisibility() != View.VISIBLE){
				nPlusButton.setVisibility(View.VISIBLE);
			 
			}else if(!showNPlus && nPlusButton.getVisibility() == View.VISIBLE){
				nPlusButton.setVisibility(View.GONE);
				 
			} 
		} 

	}

	@Override
	public void setIsShowSpeedUp(boolean isShow) {

		showSpeedUp = isShow;	
		// While hidden only the flag changes; onVolumeChanged(17) applies it when the top strip
		// next appears.
		if(isShowing()){
			if(showSpeedUp && playSpeedButton.getVisibility() != View.VISIBLE){
				playSpeedButton.setVisibility(View.VISIBLE); 
				
			}else if(!showSpeedUp && playSpeedButton.getVisibility() == View.VISIBLE){
				playSpeedButton.setVisibility(View.GONE); 
				 
			}
		}

	}

	@Override
	public void setIsSpeeding(boolean isSpeeding) {

		this.isSpeeding = isSpeeding;
		// The icon changes even while hidden, and onSeekProgress reapplies it from isSpeeding on
		// the newly inflated button.
		if(isSpeeding){
			playSpeedButton.setImageResource(R.drawable.btn_speeding);
			 
		}else{
			playSpeedButton.setImageResource(R.drawable.btn_speed);
			 
		}

	}

	@Override
	public void setTitle(String title) {


	}

	/**
	 * Inflates the top strip for the current orientation, points seekbarLayout, progressSeekBar,
	 * both duration labels and playSpeedButton at the new views, and adds the strip at the top of
	 * this layout. orientation must be set first, and on a rebuild the old strip must be removed
	 * first or both stay attached.
	 */
	private void startTimer()
	{

		int resource = 0;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			resource = R.layout.player_top_layout_land;
		}
		else
		{
			resource = R.layout.player_top_layout_port;
		}

		seekbarLayout = (LinearLayout)View.inflate(context2, resource, null);
		progressSeekBar = (BufferingSeekBar)seekbarLayout.findViewById(R.id.progress_seekbar);
		playDuration =  (TextView)seekbarLayout.findViewById(R.id.play_duration);
		totalDuration2 = (TextView)seekbarLayout.findViewById(R.id.total_duration);
		playSpeedButton = (ImageButton)seekbarLayout.findViewById(R.id.play_speed);
		// Bound here and not in bindClickListeners because each inflate creates a new button.
		playSpeedButton.setOnClickListener(this);
		
		progressSeekBar.setOnSeekBarChangeListener(this);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(seekbarLayout, params);
	}

	@Override
	protected void onVolumeChanged(int increment) {

		switch(increment)
		{
		case 19: // left panel
			if(playLeftLayout.getVisibility() != View.VISIBLE)
			{
				playLeftLayout.startAnimation(pushRightInAnim);
				playLeftLayout.setVisibility(View.VISIBLE);
			}
			break;

		case 18: // bottom control bar
			if(playerLayout.getVisibility() != View.VISIBLE)
			{
				playerLayout.startAnimation(displayBottomAnim);
				playerLayout.setVisibility(View.VISIBLE);
				 
				// Applies the visibility stored by setIsShowNPlus.
				if(showNPlus)
				{
					nPlusButton.setVisibility(View.VISIBLE);
				}
				else
				{
					nPlusButton.setVisibility(View.GONE);
				}
			}
			break;

		case 17: // top seek bar
			if(seekbarLayout.getVisibility() != View.VISIBLE)
			{
				seekbarLayout.startAnimation(displayTopAnim);
				seekbarLayout.setVisibility(View.VISIBLE);
				 
				if(showSpeedUp)
				{
					playSpeedButton.setVisibility(View.VISIBLE);
				}
				else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					playSpeedButton.setVisibility(View.GONE);
				}
				else
				{
					playSpeedButton.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
		setIsShowing(true);
	}

	@Override
	protected void hideControls() {

		// Each panel animates out only if it is visible, so a repeated call starts no animations;
		// the brightness text is dropped without animation.
		if(playerLayout.getVisibility() == View.VISIBLE)
		{
			playerLayout.startAnimation(disappearBottomAnim);
			playerLayout.setVisibility(View.GONE);
		}
		if(seekbarLayout.getVisibility() == View.VISIBLE)
		{
			seekbarLayout.startAnimation(disappearTopAnim);
			seekbarLayout.setVisibility(View.GONE);
		}
		if(playLeftLayout.getVisibility() == View.VISIBLE)
		{
			playLeftLayout.startAnimation(pushLeftOutAnim);
			playLeftLayout.setVisibility(View.GONE);
		}
		if(screenInfoText.getVisibility() == View.VISIBLE)
		{
			screenInfoText.setVisibility(View.GONE);
		}
		
		setIsShowing(false);
		controlsVisible = false;
		
	}

	@Override
	public TextView getMusicLyricsView() {

		return musicLrcView;
	}

	@Override
	public int getVolumeProgress() {

		return volumeSeekBar.getProgress();
	}

	@Override
	public boolean isTouchOnControls(MotionEvent event) {
		
		// Coordinates are truncated to int, and any point inside the top strip counts as touching
		// the controls.
		return touchArea.contains((int)event.getX(), (int)event.getY());
	}

	@Override
	public boolean isLocked() {
		
		return bufferTracking;
	}

	@Override
	protected void onAttachedToWindow() {
		
		super.onAttachedToWindow();
		// Both labels start at the formatting of zero milliseconds until setDuration and progress
		// callbacks fill them.
		playDuration.setText(timeFormat.format(new Date(0)));
		totalDuration2.setText(timeFormat.format(new Date(0)));
		volumeSeekBar.setMax(getMaxVolumeProgress());
		// The stored volume is scaled by 10, so a volume of 7 puts the bar at 70.
		volumeSeekBar.setProgress(getVolume() * 10);
		
		if(getIsPlayAudio())
		{
			musicLrcContainer.setVisibility(View.VISIBLE);
			aspectRatioButton.setVisibility(View.GONE);
			// For audio, the lyric background follows the orientation at attach time;
			// onSeekProgress swaps it on later rotations.
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				musicLrcContainer.setBackgroundResource(R.drawable.musis_play_bg_land);
			}
			else
			{
				musicLrcContainer.setBackgroundResource(R.drawable.musis_play_bg);
			}
		}
		else
		{
			musicLrcContainer.setVisibility(View.GONE);
			aspectRatioButton.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {

		// Every click marks the user as controlling and refreshes the touch time before dispatch.
		setIsControling(true);

		recordTouchTime();
		switch (v.getId()) {
		case R.id.rew_button:
			// With progress 5000 and a step of 10000 the result is -5000, clamped to 0, then shown
			// on the bar and sent through onRatioChanged.
			int backTime = progressSeekBar.getProgress() - getBackOrForwardTime();
			if(backTime < 0)
			{
				backTime = 0;
			}

			progressSeekBar.updateProgress(backTime,false);

			if (viewListener != null) viewListener.onRatioChanged(backTime);

			break;

		case R.id.play_button:
			// Local state and icon change first; the listener then gets 257 when starting and 258
			// when pausing, the same codes setPlayStatus accepts.
			if(!isPlaying()){
				setIsPlaying(true);
				playButton.setImageResource(R.drawable.btn_pause);
				if (viewListener != null) viewListener.onSeekTo(257);
			}else{
				setIsPlaying(false);
				playButton.setImageResource(R.drawable.btn_play);
				if (viewListener != null) viewListener.onSeekTo(258);
			}
			break;

		case R.id.ff_button:
			int forwardTime = progressSeekBar.getProgress() + getBackOrForwardTime();
			// With a total of 60000, progress 55000 and a step of 10000 the result is 65000,
			// clamped to 60000.
			if(forwardTime > getTotalDuration())
			{
				forwardTime = getTotalDuration();
			}

			progressSeekBar.updateProgress(forwardTime, false);

			if (viewListener != null) viewListener.onRatioChanged(forwardTime);

			break;

		case R.id.volume_button:
			if(isMuted()){
				setIsMute(false);
			}else{
				setIsMute(true);
			}

			break;

		case R.id.aspect_ratio_button:
			int ratioMode = getRatioMode();

			// Cycles through the four modes: 0, 1, 2, 3, then back to 0.
			ratioMode = (ratioMode + 1) % 4;

			setRatioMode(ratioMode);
			setRatioButtonImage(ratioMode);

			if (viewListener != null) viewListener.onStatusChanged(ratioMode); 

			break;
		// The n-plus button calls onLock and the speed button calls onUnlock.
		case R.id.n_plus_button:
			if(viewListener != null) viewListener.onLock();
			break;
		case R.id.play_speed:
			if (viewListener != null) viewListener.onUnlock(); 

			break;

		default:
			break;
		}
	}

	/**
	 * Maps modes 0 to 3 to their images; any other value keeps the best-fit image.
	 */
	private void setRatioButtonImage(int ratioMode) {

		int imageId = R.drawable.btn_ratio_best;
		switch(ratioMode)
		{
		case 0: imageId = R.drawable.btn_ratio_best; break;
		case 1: imageId = R.drawable.btn_ratio_real; break;
		case 2: imageId = R.drawable.btn_ratio_full; break;
		case 3: imageId = R.drawable.btn_ratio_full_real; break;
		}

		aspectRatioButton.setImageResource(imageId);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		bindClickListeners();
		
		orientation = getResources().getConfiguration().orientation;
		startTimer();
	}

	@Override
	public void onSeekProgress(int orientation) {

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		touchArea.set(0, 0, dm.widthPixels, touchAreaHeight);
		if(getIsPlayAudio())
		{
			if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				musicLrcContainer.setBackgroundResource(R.drawable.musis_play_bg_land);
			}
			else
			{
				musicLrcContainer.setBackgroundResource(R.drawable.musis_play_bg);
			}
		}
		
		CharSequence sqBefore = playDuration.getText();
		CharSequence sqEnd = totalDuration2.getText();
		int maxBefore = progressSeekBar.getMax();
		int progressBefore = progressSeekBar.getProgress();
		this.removeView(seekbarLayout);
		// Assigned before startTimer because startTimer chooses the layout from this field, not
		// from the parameter.
		this.orientation = orientation;
		startTimer();
		playDuration.setText(sqBefore);
		totalDuration2.setText(sqEnd);
		progressSeekBar.setMax(maxBefore);
		progressSeekBar.setProgress(progressBefore);
		
		if(isSpeeding)
		{
			playSpeedButton.setImageResource(R.drawable.btn_speeding);
			 
		}else{
			playSpeedButton.setImageResource(R.drawable.btn_speed);
			 
		}
		if(this.isShowing())
		{
			// The rebuilt strip is shown at once only if the controls were showing.
			seekbarLayout.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onProgressChanged(SeekBar isb, int progress, boolean fromUser) {

		// Only user drags call changeVolume, so setProgress from setVolumeProgress does not feed
		// back into it.
		if (fromUser)
		{

			setIsControling(true);
			changeVolume(progress, true);
		}

	}

	@Override
	public void setOnViewListener(PlayerControlListener viewListener) {

		this.viewListener = viewListener;
	}

	@Override
	public void setPlayStatus(int playStatus) {

		switch(playStatus)
		{
		// Values other than 257 and 258 are ignored.
		case 257: 
			setIsPlaying(true);
			playButton.setImageResource(R.drawable.btn_pause);
			 	
			break;
		case 258:
			setIsPlaying(false);
			playButton.setImageResource(R.drawable.btn_play);
			 	
			break;
		}

	}

	@Override
	public void setProgress(int progress) {
		// Updates while hidden are dropped; togglePlayPause does not restore them, so the bar
		// waits for the next call.
		if(isShowing())
		{
			progressSeekBar.setProgress(progress);
		}

	}

	@Override
	public void setBufferProress(TaskBitInfor taskBitInfor) {
		if(taskBitInfor != null&&isShowing())
		{
			// A null info object or hidden controls leave the buffer display unchanged.
			progressSeekBar.setBufferBits(taskBitInfor.szBitField, taskBitInfor.blockNum);
		}


	}

	@Override
	public void setDuration(int duration) {
		// The duration is treated as milliseconds for the label and also becomes the bar's max, so
		// progress values share that unit.
		String formatDuration = timeFormat.format(new Date(duration));
		totalDuration2.setText(formatDuration);

		progressSeekBar.setMax(duration);

	}

	@Override
	public void setVolumeProgress(int volume) {

		volumeSeekBar.setProgress(volume);
		// Every volume update also reveals all panels and refreshes the touch time.
		togglePlayPause();
	}

	@Override
	public void setVolumeButton(int volumeMode) {

		// Any positive mode shows the volume icon; zero or negative shows mute.
		if(volumeMode > 0)
		{
			volumeButton.setImageResource(R.drawable.btn_volume);

		}else{
			volumeButton.setImageResource(R.drawable.btn_mute);
	 	}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		setIsControling(true);
		seekTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		setIsControling(true);
		recordTouchTime();
		seekTracking = false;
	}

	@Override
	public void updateUI() {

		if((bufferInfoLayout != null) && (bufferInfoLayout.getVisibility() == View.VISIBLE)){
			bufferInfoLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void setBrightness(float brightness) 
	{
		// Going through the float's string keeps its decimal digits: 0.29f becomes "0.29", times
		// 100 is 29.00, and intValue truncates any fraction.
		BigDecimal bt = new BigDecimal(Float.toString(brightness));
		BigDecimal brightnessBigDecimal = bt.multiply(new BigDecimal("100"));
		String text = this.getResources().getString(R.string.screen_brightness) + brightnessBigDecimal.intValue() + "%";
		screenInfoText.setText(text);
		// Shown without animation; hideControls hides it again.
		screenInfoText.setVisibility(View.VISIBLE); 
	}

	/**
	 * Runs after inflation because it relies on findViewById; it also loads the six panel
	 * animations.
	 */
	private void initViews()
	{
		disappearTopAnim = AnimationUtils.loadAnimation(context2, R.anim.disappear_top);
		displayTopAnim = AnimationUtils.loadAnimation(context2, R.anim.display_top);
		disappearBottomAnim = AnimationUtils.loadAnimation(context2, R.anim.disappear_bottom);
		displayBottomAnim = AnimationUtils.loadAnimation(context2, R.anim.display_bottom);
		pushLeftOutAnim = AnimationUtils.loadAnimation(context2, R.anim.push_left_out);
		pushRightInAnim = AnimationUtils.loadAnimation(context2, R.anim.push_right_in);

		playerLayout = (LinearLayout) findViewById(R.id.player_layout);
		musicLrcContainer = (LinearLayout) findViewById(R.id.play_music_lrc_container);
		// This reference is replaced by startTimer, which onFinishInflate calls right after.
		seekbarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);
		bufferInfoLayout = (LinearLayout) findViewById(R.id.buffer_info_layout);
		playLeftLayout = (LinearLayout) findViewById(R.id.play_left_layout);

		aspectRatioButton = (ImageButton) findViewById(R.id.aspect_ratio_button);
		volumeButton = (ImageButton) findViewById(R.id.volume_button);
		playButton = (ImageButton) findViewById(R.id.play_button);
		ffButton = (ImageButton) findViewById(R.id.ff_button);
		rewButton = (ImageButton) findViewById(R.id.rew_button);
		nPlusButton = (ImageButton) findViewById(R.id.n_plus_button);
		
		
		bufferText = (TextView) findViewById(R.id.buffer_text);
		screenInfoText = (TextView)findViewById(R.id.screen_info_text);
		musicLrcView = (TextView)findViewById(R.id.play_music_lrc);

		volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);

	}

	private void bindClickListeners()
	{
		playButton.setOnClickListener(this);
		ffButton.setOnClickListener(this);
		rewButton.setOnClickListener(this);
		volumeButton.setOnClickListener(this);
		aspectRatioButton.setOnClickListener(this);
		nPlusButton.setOnClickListener(this);
		volumeSeekBar.setOnSeekBarChangeListener(this);
	}
	
	@Override
	public void setInfoText(CharSequence text) {

		// Null text, or a missing text view or layout, leaves the info layout as it is.
		if ((bufferText != null) && (bufferInfoLayout != null)
				&& (text != null)) {
			bufferText.setText(text);
			bufferInfoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void togglePlayPause()
	{
		onVolumeChanged(18);
		onVolumeChanged(17);
		onVolumeChanged(19);
		
		controlsVisible = true;
		recordTouchTime();
	}
	
	@Override
	public void setSubtitle(CharSequence text) {

		// Text is updated only while the info layout is visible; otherwise it is dropped.
		if ((bufferInfoLayout != null)&& (bufferInfoLayout.getVisibility() == View.VISIBLE)) {
			bufferText.setText(text);
		}

	}

	@Override
	public void onBufferProgressChanged(BufferingSeekBar isb, int progress,
			boolean fromUser) {
		
		if(fromUser){
			setIsControling(true);
		}

		// The elapsed label follows every change, whether made by the user or set
		// programmatically.
		playDuration.setText(timeFormat.format(new Date(progress)));

	}

	@Override
	public void onBufferStartTracking(BufferingSeekBar isb) {
		
		setIsControling(true);
		// While true, isLocked reports the view as locked.
		bufferTracking = true;
	}

	@Override
	public void onBufferStopTracking(BufferingSeekBar isb) {
		
		setIsControling(true);
		recordTouchTime();
		bufferTracking = false;

		// The final position is sent once on release, not during the drag.
		if (viewListener != null)
			viewListener.onRatioChanged(isb.getProgress());

	}

	@Override
	protected void showControlsAt(MotionEvent event) {
		
		// The touch position is not used; all panels are shown.
		togglePlayPause();
	} 

}
