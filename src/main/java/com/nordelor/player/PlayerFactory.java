/*
 * Chooses the player. A hardware request gets a new HardwarePlayer on each call; otherwise the
 * shared NativePlayerN singleton is returned after replaceHandler.
 */
package com.nordelor.player;

import com.nordelor.player.util.Log;

public class PlayerFactory {

    public static PlayerBase createPlayer(boolean isHardware) {
        Log.i("PlayerFactory", "isHardware:" + isHardware);

        PlayerBase instance;
        if (isHardware) {
            instance = new HardwarePlayer();
        } else {
            instance = NativePlayerN.getInstance();
            ( (NativePlayerN)instance).replaceHandler();
        }
        return instance;
    }

    /**
     * Returns the same singleton but skips replaceHandler.
     */
    public static NativePlayerN getNativePlayer() {
        return NativePlayerN.getInstance();
    }
}
