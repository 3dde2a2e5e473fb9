/*
 * Shows a vertically scrolling list of labelled text rows that describe one IMedia, laid out once
 * at construction according to an integer mediaType. The constructor builds six rows: a name row
 * with a marquee value, then five plain rows. It stores the media and type and calls
 * refreshDetail, which picks one layout method per type. Each layout method fills some rows with
 * strings that put a localized label before a value read from the media, and hides the remaining
 * rows with GONE. Rows are slots filled in order, so a field's name often does not match what it
 * shows.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordelor.player.R;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.db.IMedia;
import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.vip.cloud.CloudItem;

public class MediaDetailView extends ScrollView {
	public static String logTag = "MediaDetailView";
	
	private IMedia media;
	/**
	 * Chooses the layout in refreshDetail; only the first constructor sets it, so the layout never
	 * changes afterwards.
	 */
	private int mediaType;
	private LinearLayout rowContainer;
	private LinearLayout detailContainer;
	private TextView nameLabel;
	private TextView nameView;
	/**
	 * singerView through extraView are positional slots: for video singerView holds the duration,
	 * for cloud folders the folder count, so check each layout method to see what a slot holds.
	 */
	private TextView singerView;
	private TextView durationView;
	private TextView sizeView;
	private TextView sampleRateView;
	private TextView extraView;
	
	public MediaDetailView(Context context, IMedia iMedia, int mediaType) {
		super(context);
		detailContainer = new LinearLayout(context);
		detailContainer.setOrientation(LinearLayout.VERTICAL);
		rowContainer = new LinearLayout(context);
		rowContainer.setOrientation(LinearLayout.HORIZONTAL);
		nameLabel = new TextView(context);
		nameView = new AlwaysMarqueeTextView(context);
		singerView = new TextView(context);
		durationView = new TextView(context);
		sizeView = new TextView(context);
		sampleRateView = new TextView(context);
		extraView = new TextView(context);

		
        // getDimension returns pixels; dividing by scaledDensity turns the value back into sp, the
        // unit setTextSize(float) assumes. For example a 14sp dimen at scaledDensity 2 gives 28px
        // / 2 = 14.
        float textSize = getResources().getDimension(R.dimen.text_size_small) / getResources().getDisplayMetrics().scaledDensity;
        int textColor = getResources().getColor(R.color.text_color_gray_black);
        // One params object is shared by every row: full width, wrapped height, and margins in raw
        // pixels (left 5, others 2) that are not scaled by density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 2, 2, 2);
        
        nameLabel.setTextSize(textSize);
        nameView.setTextSize(textSize);
        singerView.setTextSize(textSize);
        durationView.setTextSize(textSize);
        sizeView.setTextSize(textSize);
        sampleRateView.setTextSize(textSize);
        extraView.setTextSize(textSize);
        
        nameLabel.setTextColor(textColor);
        nameView.setTextColor(textColor);
        singerView.setTextColor(textColor);
        durationView.setTextColor(textColor);
        sizeView.setTextColor(textColor);
        sampleRateView.setTextColor(textColor);
        extraView.setTextColor(textColor);
        
  
        nameLabel.setGravity(Gravity.LEFT);
        nameView.setGravity(Gravity.LEFT);
        singerView.setGravity(Gravity.LEFT);
        durationView.setGravity(Gravity.LEFT);
        sizeView.setGravity(Gravity.LEFT);
        sampleRateView.setGravity(Gravity.LEFT);
        extraView.setGravity(Gravity.LEFT);
        
        nameLabel.setText(R.string.dlg_name);
        // With single line and MARQUEE on the AlwaysMarqueeTextView, a long name scrolls instead
        // of wrapping.
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// The label and the name share one horizontal row; the other rows go straight into the
		// vertical container, in the order the layout methods fill them.
		rowContainer.addView(nameLabel);
		rowContainer.addView(nameView);
		detailContainer.addView(rowContainer, params);
		detailContainer.addView(singerView, params);
		detailContainer.addView(durationView, params);
		detailContainer.addView(sizeView, params);
		detailContainer.addView(sampleRateView, params);
		detailContainer.addView(extraView, params);
		// Both must be set before refreshDetail runs at the end of the constructor, because it
		// reads them.
		this.media = iMedia;
		this.mediaType = mediaType;

		// A ScrollView hosts a single direct child, so all rows live inside detailContainer.
		addView(detailContainer);
		setVerticalScrollBarEnabled(false);
		refreshDetail();
	}

    /**
     * Leaves media and every child view unset and adds nothing, so a view made this way stays
     * empty; refreshDetail never runs for it.
     */
    public MediaDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	/**
	 * Fills name, artist, duration, size and sample rate in that slot order and hides extraView.
	 * getSinger and getSamplerate cast media to MediaInfo, so an audio item must be one.
	 */
	private void getAudioDetail() {
		nameView.setText(getName());
		singerView.setText(getSinger());
		durationView.setText(getDuration());
		sizeView.setText(getSize());
		sampleRateView.setText(getSamplerate());
		
		nameView.setVisibility(View.VISIBLE);
		singerView.setVisibility(View.VISIBLE);
		durationView.setVisibility(View.VISIBLE);
		sizeView.setVisibility(View.VISIBLE);
		sampleRateView.setVisibility(View.VISIBLE);
		extraView.setVisibility(View.GONE);
	}

	/**
	 * Integer division by 1024 truncates: a bitrate of 2048000 gives 2000Kbps and 1500 gives
	 * 1Kbps. The cast throws ClassCastException if media is not a MediaInfo.
	 */
	private String getBitrate() {
		MediaInfo mediaInfo = (MediaInfo)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_bitrate));
		builder.append(mediaInfo.getBitrate()/1024).append("Kbps");
		return builder.toString();
	}

	private String getCloudFileCount() {
		CloudItem cloudItem = (CloudItem)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_file_count));
		builder.append(cloudItem.countFiles());
		return builder.toString();
	}
	
	/**
	 * Cloud file layout: duration in singerView, size in durationView, creation date in sizeView
	 * and path in sampleRateView; extraView is hidden.
	 */
	private void getCloudFileDetail() {
		nameView.setText(getName());
		singerView.setText(getDuration());
		durationView.setText(getSize());
		sizeView.setText(getCloudCreateDate());
		sampleRateView.setText(getCloudPath());
		
		nameView.setVisibility(View.VISIBLE);
		singerView.setVisibility(View.VISIBLE);
		durationView.setVisibility(View.VISIBLE);
		sizeView.setVisibility(View.VISIBLE);
		sampleRateView.setVisibility(View.VISIBLE);
		extraView.setVisibility(View.GONE);
	}

	private String getCloudFolderCount() {
		CloudItem cloudItem = (CloudItem)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_folder_count));
		builder.append(cloudItem.countFolders());
		return builder.toString();
	}
	
	/**
	 * The only layout that uses all six rows: folder count, file count, total size, creation date
	 * and path follow the name.
	 */
	private void getCloudFolderDetail() {
		nameView.setText(getName());
		singerView.setText(getCloudFolderCount());
		durationView.setText(getCloudFileCount());
		sizeView.setText(getCloudFolderSize());
		sampleRateView.setText(getCloudCreateDate());
		extraView.setText(getCloudPath());
		
		nameView.setVisibility(View.VISIBLE);
		singerView.setVisibility(View.VISIBLE);
		durationView.setVisibility(View.VISIBLE);
		sizeView.setVisibility(View.VISIBLE);
		sampleRateView.setVisibility(View.VISIBLE);
		extraView.setVisibility(View.VISIBLE);
	}

	private String getCloudFolderSize() {
		CloudItem cloudItem = (CloudItem)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_file_size));
		builder.append(cloudItem.getTotalSizeText());
		return builder.toString();
	}

	/**
	 * Shows the sum of the plain download rate and the VIP accelerated speed, formatted by
	 * CoolTools.parseDowloadRate; for example 300 plus 200 is formatted as 500.
	 */
	private String getDownlaodRate() {
		MediaInfo mediaInfo = (MediaInfo)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_dld_speed));
		int downloadRate = mediaInfo.getDownloadRate();
		builder.append(CoolTools.parseDowloadRate(downloadRate + mediaInfo.getVipAccDownloadSpeed()));
		return builder.toString();
	}

	private String getDownloadSize() {
		MediaInfo mediaInfo = (MediaInfo)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_dld_size));
		builder.append(mediaInfo.getDownloadSizeValue());
		return builder.toString();
	}
	
	/**
	 * Shows only the name and size; the four other rows are hidden.
	 */
	private void getDownloadedDetail() {
		nameView.setText(getName());
		singerView.setText(getSize());
		
		nameView.setVisibility(View.VISIBLE);
		singerView.setVisibility(View.VISIBLE);
		durationView.setVisibility(View.GONE);
		sizeView.setVisibility(View.GONE);
		sampleRateView.setVisibility(View.GONE);
		extraView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows name, total size, current speed and downloaded size; the sample rate and extra rows
	 * are hidden.
	 */
	private void getDownloadingDetail() {
		nameView.setText(getName());
		singerView.setText(getSize());
		durationView.setText(getDownlaodRate());
		sizeView.setText(getDownloadSize());
		
		nameView.setVisibility(View.VISIBLE);
		singerView.setVisibility(View.VISIBLE);
		durationView.setVisibility(View.VISIBLE);
		sizeView.setVisibility(View.VISIBLE);
		sampleRateView.setVisibility(View.GONE);
		extraView.setVisibility(View.GONE);
	}

	/**
	 * Works for any IMedia, since getDuration is on the interface; the video, history and cloud
	 * file layouts all use it.
	 */
	private String getDuration() {
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_duration));
		builder.append(CoolTools.parseDuration(media.getDuration()));
		return builder.toString();
	}
	
	/**
	 * The played duration appears only when the item's own getType() is 1, which is separate from
	 * mediaType; in that case the cast in getPlayedDuration needs media to be a MediaInfo.
	 */
	private void getHistoryDetail() {
		nameView.setText(getName());
		singerView.setText(getDuration());
		if(media.getType() == 1) {
			durationView.setText(getPlayedDuration());
			durationView.setVisibility(View.VISIBLE);
		} else {
			durationView.setVisibility(View.GONE);
		}
		nameView.setVisibility(View.VISIBLE);
		singerView.setVisibility(View.VISIBLE);
		sizeView.setVisibility(View.GONE);
		sampleRateView.setVisibility(View.GONE);
		extraView.setVisibility(View.GONE);
	}
	
	private String getName() {
		return media.getName();
	}
	
	private String getPlayedDuration() {
		MediaInfo mediaInfo = (MediaInfo)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_played_duration));
		builder.append(CoolTools.parseDuration(mediaInfo.getPlayedDuration()));
		return builder.toString();
	}
	
	/**
	 * Same truncating division by 1024 as getBitrate, with a KHz suffix: 48000 gives 46KHz.
	 */
	private String getSamplerate() {
		MediaInfo mediaInfo = (MediaInfo)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_samplerate));
		builder.append(mediaInfo.getSamplerate()/1024).append("KHz");
		return builder.toString();
	}
	
	/**
	 * Only the name row stays visible.
	 */
	private void getSeedDetail() {
		nameView.setText(getName());
		
		nameView.setVisibility(View.VISIBLE);
		singerView.setVisibility(View.GONE);
		durationView.setVisibility(View.GONE);
		sizeView.setVisibility(View.GONE);
		sampleRateView.setVisibility(View.GONE);
		extraView.setVisibility(View.GONE);
	}
	
	private String getSinger() {
		MediaInfo mediaInfo = (MediaInfo)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_artist));
		builder.append(mediaInfo.getArtist());		
		return builder.toString();
	}
	
	/**
	 * Shared by five layouts: audio, video, cloud file, downloading and downloaded.
	 */
	private String getSize() {
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_size));
		builder.append(media.getSizeValue());		
		return builder.toString();
	}
	
	/**
	 * Video layout: duration, size, bitrate and resolution follow the name, each shown one slot
	 * above the field named for it.
	 */
	private void getVideoDetail() {
		nameView.setText(getName());
		singerView.setText(getDuration());
		durationView.setText(getSize());
		sizeView.setText(getBitrate());
		sampleRateView.setText(getWidthHeight());
		nameView.setVisibility(View.VISIBLE);
		singerView.setVisibility(View.VISIBLE);
		durationView.setVisibility(View.VISIBLE);
		sizeView.setVisibility(View.VISIBLE);
		sampleRateView.setVisibility(View.VISIBLE);
		extraView.setVisibility(View.GONE);
	}
	
	/**
	 * Writes width, space, asterisk, space, height after the label, for example 1280 * 720.
	 */
	private String getWidthHeight() {
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_resolution));
		builder.append(media.getWidth()).append(" * ").append(media.getHeight());		
		return builder.toString();
	}
	
	/**
	 * Runs only from the first constructor. A null media leaves every row blank. Types 1, 2, 3,
	 * 769, 770 and 513 each map to one layout, 514 picks the folder or file layout from
	 * media.isFolder(), and any other value only invalidates, leaving the rows blank.
	 */
	private void refreshDetail() {
		if (media == null)
			return;
		switch (mediaType) {
		case 1:
			getVideoDetail();
			break;
		case 2:
			getAudioDetail();
			break;
		case 3:
			getSeedDetail();
			break;
		case 769:
			getDownloadingDetail();
			break;
		case 770:
			getDownloadedDetail();
			break;
		case 513:
			getHistoryDetail();
			break;
		case 514:
			if(media.isFolder()) {
				getCloudFolderDetail();
			} else {
				getCloudFileDetail();
			}
			break;
		default:
			invalidate();
			break;
		}
	}
	
	/**
	 * Public, but like the other cloud getters it casts media to CloudItem and throws
	 * ClassCastException for any other item.
	 */
	public String getCloudCreateDate() {
		CloudItem cloudItem = (CloudItem)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_create_time));
		builder.append(cloudItem.getCreateDateText());		
		return builder.toString();
	}
	
	public String getCloudPath() {
		CloudItem cloudItem = (CloudItem)media;
		StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.dlg_path));
		// CloudItem.getFullPath builds the path with this view's context.
		builder.append(cloudItem.getFullPath(getContext()));		
		return builder.toString();
	}
	
	/**
	 * Returns the item given at construction; there is no setter, so showing another item needs a
	 * new view.
	 */
	public IMedia getMedia() {
		return this.media;
	}
	
}
