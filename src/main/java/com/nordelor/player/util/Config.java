/*
 * Holds one constant, a loopback HTTP base URL on port 18688.
 */
package com.nordelor.player.util;

public class Config {

	public static final String COOL_P2P_SERVER_URL = "http://127.0.0.1:18688/";
}
