/*
 * Holds the total and used cloud space that CloudProtocol.fetchSpaceInfo fills.
 */
package com.nordelor.player.vip.cloud;

public class SpaceInfo {
    /** 空间总数 */
    public int total;

    /** 已经使用的空间总数 */
    public int used;
}
