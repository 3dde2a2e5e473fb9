/*
 * Reacts to cloud data refresh broadcasts for PadLocalFileActivityNew. On any success it copies
 * the root node from the CloudManager singleton into the activity, then updates the cloud path and
 * reloads the cloud root, in that order. onRefreshBegin shows the activity's progress bar, and
 * onRefreshed hides it for two of the four flag combinations.
 */
package com.nordelor.player;

import android.view.View;
import android.widget.Toast;

import com.nordelor.player.util.Log;
import com.nordelor.player.view.LocalFileView;
import com.nordelor.player.vip.cloud.CloudManager;

    /**
     * 云数据刷新的广播接收器
     */
    class CloudRefreshReceiver extends CloudManager.RefreshBroadCastReceiver {

        final PadLocalFileActivityNew activity;

        CloudRefreshReceiver(PadLocalFileActivityNew activity) {
            this.activity = activity;
        }
       
        @Override
        public void onRefreshed(boolean onlyOnce, boolean noRefresh, boolean serverSuccess,
                                boolean localSuccess, int error){
            Log.d("COOL_VIP", "LocalFileActivity received refresh brdcst,"
                                + "svrsucess:" + serverSuccess + " dbsucess:" + localSuccess
                                + "onlyDB:" + noRefresh
                                + "first:" + onlyOnce);
            if (localSuccess || serverSuccess) {
                // success
                CloudManager cloud = CloudManager.getInstance();
                // Without a CloudManager instance nothing is updated, and the progress bar
                // handling below is skipped as well.
                if (cloud == null) {
                    return;
                }

                activity.rootFolder = cloud.getRootNode();
                activity.updateCloudPath();
                activity.reloadCloudRoot();
            }
            
            // The mixed cases, where only one of onlyOnce and noRefresh is set, leave the progress
            // bar unchanged.
            if (onlyOnce && noRefresh) {
                //如果只是刷从而仅仅刷缓存的，则不需要显示加载
                activity.progressBar.setVisibility(View.GONE);
            }
            
            // A full refresh, with neither flag set, ends the visible loading. The toast text
            // reports only whether the server part succeeded, even when the local database part
            // failed.
            if (!onlyOnce && !noRefresh) {
                //如果不是只刷DB的，就需要消除最后的进度条
                int tip = serverSuccess ? R.string.player_vip_cloud_load_cdata_server_sucess
                        : R.string.player_vip_cloud_load_cdata_server_failed;
                
                activity.progressBar.setVisibility(View.GONE);
                if (((LocalFileView)activity.listView).getTitleBar().getSelectedPosition()
                        == 4) {
                    //toast only while the cloud list is selected
                    Toast.makeText(activity.getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onRefreshBegin() {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        
    }
