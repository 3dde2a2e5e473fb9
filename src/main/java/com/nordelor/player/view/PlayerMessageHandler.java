/*
 * Runs view actions on the thread whose Looper the handler uses. Code 512 hides the controls
 * unless controlling was set again after the message was posted. Code 513 calls handleControlTap,
 * and other codes are ignored.
 */
package com.nordelor.player.view;

import android.os.Handler;
import android.os.Message;

class PlayerMessageHandler extends Handler{  
    
    final AbstractPlayerView view;  
    PlayerMessageHandler(AbstractPlayerView paramView){  
        this.view = paramView;  
    }  
    
    @Override  
    public void handleMessage(Message msg) { 
        switch(msg.what){
           case 512:
        	   if(!this.view.controlling.get()){
        		   this.view.hideControls();
        	   }
               break;
           case 513:
        	   view.handleControlTap();
        	   break;
           default:break;
           
           
        }

    }  
}
