/*
 * On each timer tick, if the view's controlling flag was set since the last tick, it is only
 * cleared; otherwise message 512 is posted to the view's handler, the code PlayerMessageHandler
 * answers by hiding the controls.
 */
package com.nordelor.player.view;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {  
    
    final AbstractPlayerView view;  
    HeartbeatTask(AbstractPlayerView pv)  {  
        this.view = pv;  
    }  
  
    @Override  
    public void run() {
    	if (this.view.controlling.get()) {
    		this.view.controlling.set(false);
        }else{
                this.view.handler.sendEmptyMessage(512);
        }
    }  
}
