/*
 * Draws a flat horizontal progress fill. The setters store max, progress and colour and call
 * invalidate, and onDraw paints a rectangle from the left edge whose width is the progress share
 * of the view width.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DownloadProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float drawWidth = 0;

    public DownloadProgressBar(Context context) 
    {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if(viewWidth > 0)
        {
        	// The width is cast to long before multiplying, so width times progress cannot
        	// overflow int; for example, width 300, progress 25 and max 100 draw 75 pixels.
        	drawWidth = (long) viewWidth * progress / max;
        }
        else
        {
        	drawWidth = 0;
        }
        canvas.drawRect(0, 0, drawWidth, viewHeight, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMax(int max) 
    {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) 
    {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color)
    {
        paint.setColor(color);
        invalidate();
    }
}
