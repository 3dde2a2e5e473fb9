/*
 * Implements IRandomRead over a read-only RandomAccessFile. open must succeed before any other
 * call, since every method uses the field it sets.
 */
package com.nordelor.player.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandReadFile implements IRandomRead {
	private RandomAccessFile rafIn;

	@Override
	public void close() {
		try {
			rafIn.close();
		} catch (IOException e) {}
	}

	public long getFilePointer() throws IOException {
		return rafIn.getFilePointer();
	}

	@Override
	public long length() throws IOException {
		return rafIn.length();
	}

	@Override
	public boolean open(String pszPathName) {
		try {
			// A missing or unreadable file throws an IOException, which is caught, so open returns
			// false.
			rafIn = new RandomAccessFile(pszPathName, "r");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Returns -1 at end of file, as RandomAccessFile.read does.
		return rafIn.read(b, off, len);
	}

	@Override
	public boolean seek(long pos) throws IOException {
		// A negative position throws IOException; otherwise the method returns true.
		rafIn.seek(pos);
		return true;
	}
}
