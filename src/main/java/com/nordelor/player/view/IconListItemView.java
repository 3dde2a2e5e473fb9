/*
 * Renders one media row with a type icon, the name, a size and a duration line, and a selection
 * marker image while editing. Inflation calls onFinishInflate, which looks up the child views, so
 * bind only works after that. bind reads the editing and list-type fields, so setEditing and
 * setType must run before it for a row to show the right state. For MediaInfo items whose
 * getVipIsInCloud is true, the name is rendered as HTML with a leading image that ImageGetterImpl
 * supplies.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.player.R;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.SyncImageLoader;
import com.nordelor.player.util.db.IMedia;
import com.nordelor.player.util.db.MediaInfo;

public class IconListItemView extends AbsListItemView {
    private ImageView icon;
    private TextView info;
    private TextView title;
    private TextView size;
    private ImageView selectIcon;

    private Context context;
    private IMedia media;
    private boolean editing = false;
    private int listType;

    /**
     * Passed to Html.fromHtml so that the img tag getHtmlMediaName puts before the name becomes a
     * drawable.
     */
    private Html.ImageGetter imageGetter;

    public IconListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        imageGetter = new ImageGetterImpl(this);
    }

    @Override
    public void onError(Long id) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void onImageLoad(Long id, Drawable drawable) {
        // Replaces the type icon that setIcon placed during bind.
        icon.setImageDrawable(drawable);
    }

    @Override
    public void setContentViewClick(OnItemClickListener2 l) {
    }

    @Override
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public void setImageLoader(SyncImageLoader imageLoader) {

    }

    @Override
    public void setType(int type) {
        this.listType = type;
    }

    private void bindViews() {
        icon = (ImageView) findViewById(R.id.item_icon);
        title = (TextView) findViewById(R.id.item_title);
        info = (TextView) findViewById(R.id.item_info);
        selectIcon = (ImageView) findViewById(R.id.item_select);
        size = (TextView) findViewById(R.id.item_size);
    }

    @Override
    public void bind(IMedia media) {
        // A null item leaves the row showing whatever it was bound to before.
        if (media == null) {
            return;
        }
        this.media = media;
        // Only MediaInfo items carry this flag; any other IMedia shows its name as plain text.
        if (this.media instanceof MediaInfo && ((MediaInfo) this.media).getVipIsInCloud()) {
            title.setText(Html.fromHtml(getHtmlMediaName(), imageGetter, null));
        } else {
            title.setText(this.media.getName());
        }
        updateSelectState();
        setIcon(this.media);
        // With list type 770, the size goes into the info line in a fixed color and the size view
        // is left untouched. Every other type puts the size in its own view and the duration in
        // info, which is blank when the duration is zero or negative.
        if (listType == 770) {
            info.setText(this.media.getSizeValue());
            info.setTextColor(0xff6E819A);
        } else {
            size.setText(this.media.getSizeValue());
            info.setText(
                    this.media.getDuration() <= 0 ? "" : CoolTools.parseDuration(this.media.getDuration()));
        }
        invalidate();
    }

    private String getHistoryInfo() {
        return this.media == null ? "" : new StringBuffer()
                .append("<font color='" + "#f59000" + "'>")
                .append(CoolTools.parseDuration(this.media.getPlayedDuration())).append("</font>")
                .append("<font color='" + "#c2c1c1" + "'>").append("/")
                .append(CoolTools.parseDuration(this.media.getDuration()))
                .append("</font>").toString();
    }

    private String getHtmlMediaName() {
        return "<img src=''/>" + media.getName();
    }

    /**
     * Type 2 gets the audio icon, 3 the seed icon and 4 the folder icon; any other value falls
     * back to the video icon.
     */
    private void setIcon(IMedia media) {
        switch (media.getType()) {
            case 2:
                icon.setImageResource(R.drawable.ic_audio_ordinary);
                break;
            case 3:
                icon.setImageResource(R.drawable.ic_seed_ordinary);
                break;
            case 4:
                icon.setImageResource(R.drawable.ic_folder_ordinary);
                break;
            default:
                icon.setImageResource(R.drawable.ic_video_ordinary);
                break;
        }
    }

    private void updateSelectState() {
        // The marker depends on the view's editing field, not on the item. A row bound before
        // setEditing(true) keeps its marker hidden until it is bound again.
        if (editing) {
            selectIcon.setVisibility(View.VISIBLE);
            if (media.isSelectDel()) {
                selectIcon.setImageResource(R.drawable.btn_selected);
            } else {
                selectIcon.setImageResource(R.drawable.btn_unselected);
            }
        } else {
            selectIcon.setVisibility(View.GONE);
        }
    }

}
