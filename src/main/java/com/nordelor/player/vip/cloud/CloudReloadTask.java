/*
 * Runnable that clears the root children, reattaches them through attachToRoot and sorts them
 * ascending by name.
 */
package com.nordelor.player.vip.cloud;

class CloudReloadTask implements Runnable {
    private final CloudManager mgr;

    CloudReloadTask(CloudManager mgr) {
        this.mgr = mgr;
    }

    public void run() {
        mgr.rootNode.childs.clear();
        mgr.attachToRoot();
        ((MediaList) mgr.rootNode.childs).sort(true);
    }
}
