package com.nordelor.player.util;

import java.io.IOException;

/**
 * Random read access to a media file: open it, seek to a byte offset and read from there.
 */
public interface IRandomRead {
	public void close();

	public long length() throws IOException;

	public boolean open(String pszPathName);

	public int read(byte[] b, int off, int len) throws IOException;

	public boolean seek(long pos) throws IOException;
}
