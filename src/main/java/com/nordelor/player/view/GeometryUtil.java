/*
 * Geometry helpers for the arc controls: placing a point on a circle around a corner, and
 * measuring the straight distance between two points.
 */
package com.nordelor.player.view;

import android.graphics.PointF;

public class GeometryUtil {

    /**
     * Angles are in degrees, converted with 3.14 as pi. With direction 1, angle 0 points left of
     * the center and 90 points straight up. With direction 0, the angle is shifted by 90, so 0
     * points up and 90 points right. Other directions leave outP unchanged.
     */
    public static void computePoint(float cx, float cy, float radius, float angle, PointF outP, int direction){
        if(direction == 1){
            outP.x = (float) (cx - radius * Math.cos(angle * 3.14 / 180));
            outP.y = (float) (cy - radius * Math.sin(angle * 3.14 / 180));
        }
        if(0 == direction){
            outP.x = (float) (cx - radius * Math.cos(3.14 * (90 + angle) / 180));
            outP.y = (float) (cy - radius * Math.sin((90 + angle) * 3.14 / 180));
        }
    }
    
    public static float distance(float x1, float y1, float x2, float y2){
        return (float) Math.sqrt(Math.pow(x2- x1, 2) + Math.pow(y2-y1, 2));
    }
}
