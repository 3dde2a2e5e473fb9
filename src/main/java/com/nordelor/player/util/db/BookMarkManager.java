/*
 * Stores, reads, checks and updates bookmark rows in one table through a DBUtil handle, turning
 * BookMark objects into ContentValues and cursor rows back into BookMark objects. Favicons are
 * kept as PNG blobs: writes compress a Bitmap into bytes, while reads decode them again, scaling
 * list icons to 30 by 30. Creation time is formatted with the pattern yyyy-MM-dd HH:mm:ss and
 * parsed back with the same pattern. BookMark.getFavicon calls the static lookup here to reload
 * icons dropped from memory.
 */
package com.nordelor.player.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordelor.player.R;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DBUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookMarkManager {
	private DBUtil mDBUtil;
	private static String[] columns = { BookMark.BOOKMARK_FAVICON };

	public BookMarkManager(DBUtil dbUtil) {
		this.mDBUtil = dbUtil;
	}

	/**
	 * Returns null when no row has this id, the column is absent or the blob is empty; otherwise
	 * decodes the stored PNG bytes. The limit of "1" stops after the first matching row.
	 */
	public static Bitmap getFavicIconFromDatabase(long id, DBUtil mDBUtil) {
		Bitmap icon = null;
		Cursor c = mDBUtil.query(BookMark.TABLE_WEB_BOOKMARK, columns,
				BookMark.ID + "=?", new String[] { id + "" }, null, null, null,
				"1");

		if (c != null) {

			if (c.moveToFirst()) {
				int index = c.getColumnIndex(BookMark.BOOKMARK_FAVICON);
				if (index != -1) {
					byte[] b = c.getBlob(index);
					if (b != null && b.length > 0)
						icon = BitmapFactory.decodeByteArray(b, 0, b.length);
				}
			}
			if (c != null)
				c.close();
		}
		return icon;
	}

	/**
	 * True as soon as any row matches the selection; a null cursor counts as no match.
	 */
	private boolean getIsBookmarkExist(String selection, String[] selectionArgs) {
		Cursor c = mDBUtil.query(BookMark.TABLE_WEB_BOOKMARK, null, selection,
				selectionArgs, null, null, null, null);
		boolean existFlag = false;
		if (c != null) {
			if (c.getCount() > 0) {
				existFlag = true;
			}
			c.close();
		}
		return existFlag;
	}

	/**
	 * Returns -1 for a null bookmark without touching the database, otherwise whatever
	 * DBUtil.insert reports. The favicon column is filled only when icon is non-null, and the
	 * bookmark's own id and createDate are not written; the current time is stamped instead.
	 */
	public long addBookMark(BookMark newBookMark, Bitmap icon) {
		if (newBookMark == null) {
			return -1L;
		}
		ContentValues values = new ContentValues();
		if (icon != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			byte[] data = outputStream.toByteArray();
			values.put(BookMark.BOOKMARK_FAVICON, data);
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		values.put(BookMark.BOOKMARK_NAME, newBookMark.getName());
		values.put(BookMark.BOOKMARK_SITE, newBookMark.getSite());
		values.put(BookMark.BOOKMARK_PLAY_COUNT, newBookMark.getFrequency());
		values.put(BookMark.CREATE_TIME,
				CoolTools.formatString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		return mDBUtil.insert(BookMark.TABLE_WEB_BOOKMARK, null, values);
	}

	public boolean deleteBookMark() {
		return false;
	}

	/**
	 * True only if at least one row with this id was removed.
	 */
	public boolean deleteBookMark(long id) {
		String whereString = BookMark.ID + "=" + id;
		return mDBUtil.delete(BookMark.TABLE_WEB_BOOKMARK, whereString, null) > 0;
	}

	public List getBookMarkList() {
		List list = new ArrayList();
		Cursor c = mDBUtil.query(BookMark.TABLE_WEB_BOOKMARK, null, null, null,
				null, null, BookMark.BOOKMARK_PLAY_COUNT + " DESC", null);
		if (c == null) {
			return list;
		}

		if (c.moveToFirst()) {
			do {
				BookMark bookMark = new BookMark();
				int index = c.getColumnIndex(BookMark.ID);
				if (index != -1) {
					bookMark.setId(c.getLong(index));
				}
				index = c.getColumnIndex(BookMark.BOOKMARK_NAME);
				if (index != -1) {
					bookMark.setName(c.getString(index));
				}
				index = c.getColumnIndex(BookMark.BOOKMARK_SITE);
				if (index != -1) {
					bookMark.setSite(c.getString(index));
				}
				index = c.getColumnIndex(BookMark.BOOKMARK_FAVICON);
				if (index != -1) {
					byte[] favicon = c.getBlob(index);
					if ((favicon != null) && (favicon.length > 0)) {
						// Decoded icons are scaled to a fixed 30 by 30 size with filtering before
						// being cached on the bookmark.
						Bitmap newWid = Bitmap.createScaledBitmap(
								BitmapFactory.decodeByteArray(favicon, 0,
										favicon.length), 30, 30, true);
						bookMark.setFavicon(newWid);
					}
				}
				index = c.getColumnIndex(BookMark.BOOKMARK_PLAY_COUNT);
				if (index != -1) {
					bookMark.setFrequency(c.getInt(index));
				}
				index = c.getColumnIndex(BookMark.CREATE_TIME);
				if (index != -1) {
					bookMark.setCreateDate(CoolTools.parseDate(
							c.getString(index), "yyyy-MM-dd HH:mm:ss"));
				}
				list.add(bookMark);
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		return list;
	}

	/**
	 * Checks site before name, so a bookmark duplicating both reports the site message. Returns a
	 * string resource id on conflict, and -1 when neither exists or the argument is null.
	 */
	public int isBookmarkExist(BookMark newBookMark) {
		String whereString = null;
		String[] whereArgs = null;
		if (newBookMark != null) {
			whereString = BookMark.BOOKMARK_SITE + "=?";
			whereArgs = new String[] { newBookMark.getSite() };
			if (getIsBookmarkExist(whereString, whereArgs)) {
				return R.string.add_bookmark_failure_site_exist;
			}

			whereString = BookMark.BOOKMARK_NAME + "=?";
			whereArgs = new String[] { newBookMark.getName() };
			if (getIsBookmarkExist(whereString, whereArgs)) {
				return R.string.add_bookmark_failure_name_exist;
			}
		}
		return -1;
	}

	public boolean updateBookMark(long id, String key, String nowValue) {
		return updateBookMark(id, key, nowValue, BookMark.ID + "=" + id);
	}

	/**
	 * The id argument is not used here; only whereClause selects the rows, and true means at least
	 * one row changed.
	 */
	public boolean updateBookMark(long id, String key, String nowValue, String whereClause) {
		ContentValues values = new ContentValues();
		values.put(key, nowValue);
		return mDBUtil.update(BookMark.TABLE_WEB_BOOKMARK, values, whereClause, null) > 0;
	}

	/**
	 * Leaves the stored favicon unchanged when favicon is null, since the column is then absent
	 * from the values. The creation time is overwritten with the current time, and the row is
	 * matched by the bookmark's id.
	 */
	public boolean updateBookMark(BookMark newBookMark, Bitmap favicon) {
		if (newBookMark == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		if (favicon != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			favicon.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			byte[] data = outputStream.toByteArray();
			values.put(BookMark.BOOKMARK_FAVICON, data);
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		values.put(BookMark.BOOKMARK_NAME, newBookMark.getName());
		values.put(BookMark.BOOKMARK_SITE, newBookMark.getSite());
		values.put(BookMark.BOOKMARK_PLAY_COUNT, newBookMark.getFrequency());
		values.put(BookMark.CREATE_TIME,
				CoolTools.formatString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		return mDBUtil.update(BookMark.TABLE_WEB_BOOKMARK, values,
				BookMark.ID + "=" + newBookMark.getId(), null) > 0;
	}
}
