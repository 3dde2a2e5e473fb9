/*
 * Renders one download task row and routes taps on its two action icons. bind copies a MediaInfo
 * into the title, size, rate, progress bar and icons. In edit mode it shows a selection checkbox;
 * otherwise it shows the status and speed-up icons. The editing flag set through setEditing is
 * read only by the next bind call. onTouchEvent hit-tests the speed-up and status icons on
 * ACTION_DOWN and keeps the result in two flags. On ACTION_UP it reports the touched icon's view
 * id to the listener given to setContentViewClick.
 */
package com.nordelor.player.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.player.R;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.PlayerApplication;
import com.nordelor.player.util.SyncImageLoader;
import com.nordelor.player.util.db.IMedia;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.vip.VipLoginMgr;

public class DownloadListItemView extends AbsListItemView 
{
    private TextView titleText;
    private TextView percentText;
    private TextView rateText;
    private TextView sizeText;
    private ImageView typeIcon;
    private ImageView selectIcon;
    private ImageView statusIcon;
    private ImageView speedUpIcon;
    private DownloadProgressBar progressBar;
    
    /**
     * Set by each bind with a non-null media and read by the update helpers and onTouchEvent, so
     * those helpers assume bind has already run.
     */
    private MediaInfo mediaInfo;
    private Context context;
    
    private int smallPadding = 0;
    private int largePadding = 0;
    private boolean editing = false;
    /**
     * Set on ACTION_DOWN by the hit tests and cleared once ACTION_UP reports the icon tap; while
     * set, ACTION_MOVE is not passed to the parent handler.
     */
    private boolean speedUpTouched = false;
    private boolean statusTouched = false;
    private AbsListItemView.OnItemClickListener2 contentClickListener;
    private Html.ImageGetter imageGetter;

    private final boolean isTablet = PlayerApplication.mSettings.getBoolean("isTab", false);
    
    /**
     * Reused buffers for getLocationOnScreen, so no array is allocated per touch event.
     */
    private int[] speedUpLocation = new int[2];
    private int[] statusLocation = new int[2];
    
    public DownloadListItemView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        this.context = context;

        // Casting the context to Activity requires the row to be inflated with an Activity
        // context.
        DisplayMetrics dmm = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dmm);
        // Touch margins around the icons in pixels; at density 2.0 these are 10 and 20.
        smallPadding = (int) (5 * dmm.density);
        largePadding = (int) (10 * dmm.density);
        
        imageGetter = new HtmlImageGetter(this);
    }
    
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }
    
    private void bindViews() 
    {
        titleText = (TextView) findViewById(R.id.task_title);
        percentText = (TextView) findViewById(R.id.task_download_percent);
        rateText = (TextView) findViewById(R.id.task_download_rate);
        sizeText = (TextView) findViewById(R.id.task_download_size);
        typeIcon = (ImageView) findViewById(R.id.task_icon);
        selectIcon = (ImageView) findViewById(R.id.task_select);
        statusIcon = (ImageView) findViewById(R.id.task_status);
        speedUpIcon = (ImageView) findViewById(R.id.task_speed_up);
        progressBar = (DownloadProgressBar) findViewById(R.id.task_progress);
        // DownloadProgressBar scales progress by max, so a max of 100 lets updateProgress pass a
        // percentage directly.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(0xFFB0B0B0);
    }
    
    private String getDownloadSize() {
        StringBuilder builder = new StringBuilder();
        // Builds markup for Html.fromHtml in bind: the downloaded size in one colour, then a slash
        // and the total size in another.
        builder.append("<font color='#6e819a'>").append(mediaInfo.getDownloadSizeValue())
                .append("</font>").append("<font color='#a6a6a6'>").append("/")
                .append(mediaInfo.getSizeValue()).append("</font>");
        return builder.toString();
    }

    private String getHtmlMediaName() {
        StringBuilder builder = new StringBuilder();
        // The img tag is resolved through imageGetter when bind passes this string to
        // Html.fromHtml, putting an inline image before the name for cloud items.
        builder.append("<img src=''/>").append(mediaInfo.getName());
        return builder.toString();
    }

    /**
     * Compares only the raw screen x, so a touch at any height within the row counts. For example,
     * at density 2 with the icon at x 600 and 48 wide, hits fall in 580 < x < 658, because the
     * left margin uses largePadding. A hidden or invisible icon never hits.
     */
    private boolean hitSpeedUp(float xPoint) 
    {
        speedUpTouched = false;
        if (speedUpIcon.getVisibility() == View.VISIBLE) 
        {
            speedUpIcon.getLocationOnScreen(speedUpLocation);
            if (xPoint > (speedUpLocation[0] - largePadding)
                    && xPoint < (speedUpLocation[0] + smallPadding + speedUpIcon.getWidth())) {
                speedUpTouched = true;
            }
        }
        return speedUpTouched;
    }

    private boolean hitStatus(float xPoint) 
    {
        statusTouched = false;
        if (statusIcon.getVisibility() == View.VISIBLE) 
        {
            // The status icon uses smallPadding on both sides: an icon at 600, width 48, density 2
            // gives 590 < x < 658.
            statusIcon.getLocationOnScreen(statusLocation);
            if (xPoint > (statusLocation[0] - smallPadding)
                    && xPoint < (statusLocation[0] + smallPadding + statusIcon.getWidth())) {
                statusTouched = true;
            }
        }
        return statusTouched;
    }

    private void updateProgress() {
        final long downloadSize = mediaInfo.getDownloadSize();
        final long size = mediaInfo.getSize();
        int percent = 0;
        // If either value is zero or negative, percent stays 0, so an unknown total does not
        // divide by zero. For example, 512 of 2048 gives (int)(100 * 0.25) = 25; the result is
        // truncated, not rounded.
        if (downloadSize > 0 && size > 0) {
            percent = (int) (100 * ((float) downloadSize / size));
        }
        progressBar.setProgress(percent);
        StringBuilder builder = new StringBuilder();
        builder.append("(").append(percent).append("%").append(")");
        percentText.setText(builder);
    }

    private void updateRate() 
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<font color='#6c7f96'>");
        builder.append(mediaInfo.getDownloadRateValue()).append("</font>");
        // The threshold sums the plain rate and the VIP acceleration speed: 102400 or more gets
        // the fast colour and icon, anything less gets the slow ones.
        if (mediaInfo.getDownloadRate() + mediaInfo.getVipAccDownloadSpeed() >= 100 * 1024) {
            progressBar.setProgressColor(0xFF65B200);
            statusIcon.setImageResource(R.drawable.btn_task_downloading);
        } else {
            progressBar.setProgressColor(0xFFEF991B);
            statusIcon.setImageResource(R.drawable.btn_task_downloading_slow);
        }
        
        // Runs after the threshold colour, so the VIP colour replaces it while the status icon
        // chosen above stays. The getUserInfo null check comes before isVip is read.
        if (VipLoginMgr.isLoggedIn() && VipLoginMgr.getUserInfo() != null
                && VipLoginMgr.getUserInfo().isVip == 1 && mediaInfo.getVipAccExistFlag() == 1
                && mediaInfo.getVipAccStatus() == 1) {
            builder.append("<font color='#4894fd'>").append("+")
                    .append(mediaInfo.getVipAccDownloadSpeedValue()).append("</font>");
            progressBar.setProgressColor(0xFF5497FF);
        }
        rateText.setText(Html.fromHtml(builder.toString()));
    }

    private void updateType() {
        // On phones the type icon is removed from the layout; on tablets type 2 shows the audio
        // icon and every other type the video icon.
        if(isTablet){
            typeIcon.setVisibility(View.VISIBLE);
            if(mediaInfo != null)
            {
                switch(mediaInfo.getType())
                {
                case 2:
                    typeIcon.setImageResource(R.drawable.ic_audio_ordinary);
                    break;
                default:
                    typeIcon.setImageResource(R.drawable.ic_video_ordinary);
                    break;
                }
            }
        }else{
            typeIcon.setVisibility(View.GONE);
        }
    }

    private void updateSelect() {
        selectIcon.setVisibility(View.VISIBLE);
        if (mediaInfo.isSelectDel()) {
            selectIcon.setImageResource(R.drawable.btn_selected);
        } else {
            selectIcon.setImageResource(R.drawable.btn_unselected);
        }
    }

    /**
     * Runs after bind has made the icon VISIBLE, so the GONE set here for a logged-out user or a
     * task without acceleration is the final state.
     */
    private void updateSpeedUp() 
    {
        // 只有VIP登录的时候才显示加速图标
        if (VipLoginMgr.isLoggedIn() && mediaInfo.getVipAccExistFlag() == 1) 
        {
            speedUpIcon.setVisibility(View.VISIBLE);
            if (mediaInfo.getVipAccStatus() == 1) {
                speedUpIcon.setImageResource(R.drawable.btn_task_speeding);
            } else {
                speedUpIcon.setImageResource(R.drawable.btn_task_speed);
            }
        } else {
            speedUpIcon.setVisibility(View.GONE);
        }
    }
    
    private void updateStatus() 
    {
        updateSpeedUp();
        // Only status 1 shows the rate and lets updateRate colour the bar and pick the icon.
        // Status 5 shows the wait icon and any other value the pause icon, both with a grey bar
        // and the rate hidden.
        switch (mediaInfo.getDownloadStatus()) {
            case 1:
                rateText.setVisibility(View.VISIBLE);
                updateRate();
                break;
            case 5:
                statusIcon.setImageResource(R.drawable.btn_task_wait);
                rateText.setVisibility(View.INVISIBLE);
                progressBar.setProgressColor(0xFF818181);
                break;
            default:
                statusIcon.setImageResource(R.drawable.btn_task_pause);
                rateText.setVisibility(View.INVISIBLE);
                progressBar.setProgressColor(0xFF818181);
                break;
        }
    }

    @Override
    public void bind(IMedia media) 
    {
        // A null media leaves the row showing whatever it was last bound to.
        if (media != null) 
        {
            mediaInfo = (MediaInfo) media;
            
            if(mediaInfo.getVipIsInCloud()){
                titleText.setText(Html.fromHtml(getHtmlMediaName(), imageGetter, null));
            }else{
                titleText.setText(mediaInfo.getName());
            }
            sizeText.setText(Html.fromHtml(getDownloadSize()));
            // Plain rate text is set first; updateRate replaces it with coloured markup when the
            // status is 1, and otherwise the rate is hidden.
            rateText.setText(mediaInfo.getDownloadRateValue());
            
            // Edit mode makes both action icons invisible, so hitSpeedUp and hitStatus cannot
            // match, since they test only visible icons.
            if (editing) 
            {
                speedUpIcon.setVisibility(View.INVISIBLE);
                statusIcon.setVisibility(View.INVISIBLE);
                rateText.setVisibility(View.INVISIBLE);
                selectIcon.setVisibility(View.VISIBLE);
                updateSelect();
            } else 
            {
                speedUpIcon.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
                selectIcon.setVisibility(View.GONE);
                updateStatus();
            }
            // Progress and type icon are refreshed in both modes.
            updateProgress();
            updateType();
        }
    }

    @Override
    public void setImageLoader(SyncImageLoader syncImageLoader) 
    {}

    @Override
    public void setEditing(boolean editing) 
    {
        this.editing = editing;
    }

    @Override
    public void onImageLoad(Long id, Drawable drawable) 
    {}

    @Override
    public void onError(Long id) 
    {}

    @Override
    public void setType(int type) 
    {}

    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        // Raw x is a screen coordinate, matching the getLocationOnScreen positions used by the hit
        // tests.
        float xPoint = event.getRawX();

        boolean ret = true;
        event.getY();
        statusIcon.getLocationOnScreen(statusLocation);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true without calling super keeps the gesture in this view, so the
                // later MOVE and UP events arrive here for the flags to be acted on.
                if (hitSpeedUp(xPoint) || hitStatus(xPoint)) {
                    ret = true;
                    Log.i("DownloadListItemView", "touch ACTION_DOWN touch");
                } else {
                    ret = super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                ret = speedUpTouched ? false : statusTouched ? false : super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                // Without a listener, every UP goes to the parent handler and the touch flags stay
                // set until the next DOWN reruns the hit tests.
                if (contentClickListener == null) {
                    ret = super.onTouchEvent(event);
                } else if (speedUpTouched) {
                    // The listener tells the two icons apart by the view id passed as the flag.
                    contentClickListener.onItemClick2(mediaInfo, this, speedUpIcon.getId());
                    speedUpTouched = false;
                } else if (statusTouched) {
                    contentClickListener.onItemClick2(mediaInfo, this, statusIcon.getId());
                    statusTouched = false;
                } else {
                    ret = super.onTouchEvent(event);
                }
                break;
            default:
                ret = super.onTouchEvent(event);
                break;
        }

        return ret;
    }

    @Override
    public void setContentViewClick(AbsListItemView.OnItemClickListener2 listener) {
        this.contentClickListener = listener;
    }
}
