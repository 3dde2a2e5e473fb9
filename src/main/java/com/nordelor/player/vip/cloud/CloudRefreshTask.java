/*
 * Runnable that empties the manager's root children, reattaches them through attachToRoot, sorts
 * them ascending by name and logs completion.
 */
package com.nordelor.player.vip.cloud;

import com.nordelor.player.util.Log;

class CloudRefreshTask implements Runnable {
    private final CloudManager helper;

    CloudRefreshTask(CloudManager helper) {
        this.helper = helper;
    }

    public void run() {
        helper.rootNode.childs.clear();
        helper.attachToRoot();
        ((MediaList) helper.rootNode.childs).sort(true);
        Log.d("CloudDataManager", "refreshFromServer complete");
    }
}
