/*
 * Base for arc-shaped touch controls. It holds the corner center, radius, stroke, arc path and
 * paint that subclasses lay out and draw, and maps a corner direction to the arc's start angle.
 * Its own onTouch consumes nothing, so subclasses override it.
 */
package com.nordelor.player.view;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public abstract class ArcTouchListener implements View.OnTouchListener{

    protected float centerX;

    protected float centerY;

    protected float radius;

    protected Path arcPath = new Path();

    protected RectF arcRect = new RectF();

    protected float strokeWidth = 60;

    private Rect tmpRect = new Rect();

    protected Paint paint = new Paint();
    
    protected int direction = 1;

    protected int startAngle = 180; // 正整数(0~360)

    /**
     * Default sweep in degrees; ArcMenu replaces it with 90.
     */
    protected float sweepAngle = 80;

    
    protected View hostView;
    
    public ArcTouchListener(View hostView) {
        paint.setAntiAlias(true);
        this.hostView = hostView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    
    
    /**
     * Only 0 and 1 change startAngle: 270 for the bottom-left corner, 180 for the bottom-right.
     * Any other value is stored in direction but leaves startAngle as it was. arcPath is built
     * from startAngle in ArcMenu.layoutArc, so that must run again for a new direction to show.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        if(direction == 0){
            startAngle = 270;
        }
        if(direction == 1){
            startAngle = 180;
        }
    }

    /**
     * Same as setDirection: 1 for the bottom-right corner, 0 for the bottom-left one.
     */
    public void setShowLocation(int location) {
        setDirection(location);
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }


}
