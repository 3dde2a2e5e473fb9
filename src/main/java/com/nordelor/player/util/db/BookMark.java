/*
 * Models one web bookmark row and names the columns of its table, which the manager uses to build
 * queries and ContentValues. Instances sort by frequency, highest first, and keep the favicon only
 * behind a SoftReference, reloading it from the database by id when the memory has been reclaimed.
 */
package com.nordelor.player.util.db;

import android.graphics.Bitmap;

import com.nordelor.player.util.DBUtil;

import java.lang.ref.SoftReference;
import java.util.Date;

public class BookMark implements Comparable {
	public static final String TABLE_WEB_BOOKMARK = "T_WEB_BOOKMARK";
	public static final String ID = "_id";
	public static final String BOOKMARK_NAME = "bookmarkName";
	public static final String BOOKMARK_SITE = "bookmarkSite";
	public static final String BOOKMARK_FAVICON = "bookmarkFavicon";
	public static final String BOOKMARK_PLAY_COUNT = "bookmarkPlayCount";
	public static final String CREATE_TIME = "createTime";

	private long id = 0;
	private String name = "";
	private String site = "";
	/**
	 * Null means no icon was ever set, which getFavicon treats as having none without touching the
	 * database.
	 */
	private SoftReference favicon = null;
	private int frequency = 0;
	private Date createDate;

	/**
	 * Subtracts this frequency from the other one, so a larger frequency sorts earlier: with this
	 * at 5 and obj at 2 the result is -3.
	 */
	public int compareTo(BookMark obj) {
		return obj.getFrequency() - getFrequency();
	}

	/**
	 * Raw Comparable entry point; anything other than a BookMark fails the cast with
	 * ClassCastException.
	 */
	public int compareTo(Object obj) {
		return this.compareTo((BookMark) obj);
	}

	public Date getCreateDate() {
		return createDate;
	}

	public Bitmap getFavicon(DBUtil mDBUtil) {
		if (favicon != null) {
			Bitmap mBitmap = (Bitmap) favicon.get();
			if (mBitmap == null) {
				// The cached bitmap was reclaimed, so it is reloaded by id; the result is
				// rewrapped below even if the lookup returned null.
				mBitmap = BookMarkManager.getFavicIconFromDatabase(id, mDBUtil);
			}
			favicon = new SoftReference(mBitmap);
			return mBitmap;
		} else {
			return null;
		}
	}

	public int getFrequency() {
		return frequency;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSite() {
		return site;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setFavicon(Bitmap favicon) {
		this.favicon = new SoftReference(favicon);
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSite(String site) {
		this.site = site;
	}

}
