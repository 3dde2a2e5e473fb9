/*
 * Progress bar that writes an optional caption over itself, sized to the bar's height. The setters
 * only store values, so the next draw uses them.
 */
package com.nordelor.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class QProgressBar extends ProgressBar {

	private Paint paint = new Paint();

	private String text = null;

	Rect textBounds = new Rect();

	private int textColor = 0xff5D5D5D;

	public QProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (text == null || text.length() <= 0)
			return;

		Rect bounds = canvas.getClipBounds();

		paint.setTextSize(getHeight());
		paint.setColor(textColor);

		paint.getTextBounds(text, 0, text.length(), textBounds);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// With a 300 px clip and 80 px of text, x is 110, which centres the text; the baseline
		// sits half the descent above the bottom edge.
		canvas.drawText(text, bounds.width() / 2 - textBounds.width() / 2,
				bounds.bottom - metrics.descent / 2, paint);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}
}
