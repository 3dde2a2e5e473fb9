/*
 * Reads and writes rows of the MediaInfo table through a DBUtil wrapper, turning cursor rows into
 * MediaInfo objects and MediaInfo objects into ContentValues. Most reads go through getList, which
 * maps each selected column by name and, when filtering is on and CoolTools.checkSDPath passes,
 * deletes rows whose file no longer exists while reading them; getFolder does the same for whole
 * folders. Thumbnails are stored as JPEG blobs in t_pic: update with a bitmap writes them, list
 * reads only flag that they exist, and the two static lookups decode them for one row. getHistory
 * joins the history table to these rows by path. Callers grouping writes call beginTransaction
 * first and endTransaction last.
 */
package com.nordelor.player.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.nordelor.player.HistoryMediaInfo;
import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.DBUtil;
import com.nordelor.player.util.FileUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaInfoDao {
	
	public static final String TAG = "MediaInfoDao";
	
	private DBUtil dBUtil;
	
	/**
	 * Projection for the two static thumbnail lookups; inside getList a parameter with the same
	 * name hides it.
	 */
	private static String[] columns = new String[] { "t_pic"};
	
	/**
	 * Fetches one row's t_pic by id with limit "1" and decodes it. The result stays null when no
	 * row matches, the column is absent, the blob is null or empty, or BitmapFactory cannot decode
	 * the bytes. The cursor is closed whenever one was returned.
	 */
	public static Bitmap getBitmapFromDatabase(long id,DBUtil dbUtil){
		Bitmap bitmap = null;
		Cursor cursor = dbUtil.query(MediaInfo.DATABASE_TABLE, columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null, "1");
		if(cursor!=null){
			if(cursor.moveToFirst()){
				// obtain Column index
				int columnIndex = cursor.getColumnIndex("t_pic");
				if (columnIndex != -1) {
					byte[] imageArray = cursor.getBlob(columnIndex);
					if (imageArray != null && imageArray.length > 0) {
						bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
					}
				}
			}
			if(cursor!=null){
				cursor.close();
			}
		}
		return bitmap ;
	}
	
/**
 * Same lookup as getBitmapFromDatabase, but builds a Drawable from a stream over the blob, using
 * the id as the source name.
 */
public static Drawable getDrawableFromDatabase(long id,DBUtil dbUtil){
		
		Drawable drawable = null;
		Cursor cursor = dbUtil.query(MediaInfo.DATABASE_TABLE, columns, "_id=?", new String[]{String.valueOf(id)}, null, null, null, "1");
		
		if(cursor!=null){
			if(cursor.moveToFirst()){
				
				// obtain Column index
				int columnIndex = cursor.getColumnIndex("t_pic");
				
				if (columnIndex != -1) {
					// image datas ,instance of type byte[]
					byte[] imageArray = cursor.getBlob(columnIndex);
					if (imageArray != null && imageArray.length > 0) {
						drawable = Drawable.createFromStream(new ByteArrayInputStream(imageArray), id+"");
					}
				}
			}
			
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return drawable ;
	}
	
	
	
	public MediaInfoDao(DBUtil dBUtil) {
		this.dBUtil = dBUtil;
	}
	
	public void beginTransaction(){
		this.dBUtil.beginTransaction();
	}
	
	/**
	 * Sends a raw commit statement through DBUtil instead of going through the begin and end pair.
	 */
	public void commit(){
		this.dBUtil.execSQL("commit;");
	}
	
	/**
	 * Marks the transaction successful before ending it, so the work done between beginTransaction
	 * and this call is kept; this method has no way to end it as failed.
	 */
	public void endTransaction(){
		this.dBUtil.setTransactionSuccessful();
		this.dBUtil.endTransaction();
	}

	/**
	 * Passes no where clause, so every row in the table is removed; true only when at least one
	 * row went.
	 */
	public boolean delete() {
		return dBUtil.delete(MediaInfo.DATABASE_TABLE,null,null) > 0;
	}
	
	public boolean deleteByPath(String value) {
		return delete("t_path", value);
	}
	
	public boolean deleteByFolder(String value) {
		return delete("t_folder", value);
	}
	
	public boolean delete(long id) {
		return dBUtil.delete(MediaInfo.DATABASE_TABLE, "_id" + 
				"=" + id,null) > 0;
	}
	
	/**
	 * value is appended straight after "_id", so it must carry its own operator, e.g. "=7" gives
	 * the clause _id=7.
	 */
	public boolean delete(String value) {
		return dBUtil.delete(MediaInfo.DATABASE_TABLE, "_id" + value,null) > 0;
	}
	
	/**
	 * The column name goes into the SQL text while value is bound as an argument; returns true
	 * when one or more rows matched.
	 */
	public boolean delete(String column,String value) {
		return dBUtil.delete(MediaInfo.DATABASE_TABLE, column + "=?",new String[]{value}) > 0;
	}
	
	/**
	 * Passing a null bitmap leaves the stored picture as it is.
	 */
	public boolean update(MediaInfo mediaInfo) {
		return update(mediaInfo, null);
	}		
	
	/**
	 * All types, folders in ascending order.
	 */
	public List getFolder() {
		return getFolder(-1, "asc");
	}
	
	public List getFolder(String order) {
		return getFolder(-1, order);
	}
	
	/**
	 * Groups rows by t_folder and counts the rows per folder as CF; type -1 drops the t_type
	 * filter. order is appended after "t_folder ", so it should be "asc" or "desc". Returns null
	 * only when the query gives no cursor.
	 */
	public List getFolder(int type,String order) {
		List result = new ArrayList();
		
		String[] folderColumn = new String[]{"t_folder","count(t_folder) AS CF"};
		
		Cursor cursor = null;
		
		if(type == -1){
			cursor = dBUtil.query(MediaInfo.DATABASE_TABLE, folderColumn,null,null, "t_folder", null, "t_folder "+order, null);
		}else{
			cursor = dBUtil.query(MediaInfo.DATABASE_TABLE, folderColumn, "t_type=?", new String[]{String.valueOf(type)}, "t_folder", null, "t_folder "+order, null);
		}
			
		if(cursor==null){
			result = null;
		}else{
			if(cursor.moveToFirst()){
				do {
					MediaInfo info = new MediaInfo();
					// 5 marks a folder entry
					info.setType(5);
					//get the data from cursor
					int index =cursor.getColumnIndex(folderColumn[0]);
					if(index!=-1){
						String path = cursor.getString(index);
						info.setFolder(path);
						// The display name is the text after the last slash: "/sdcard/Movies"
						// gives "Movies", and a path with no slash gives the whole string, since
						// lastIndexOf returns -1 and -1+1 is 0.
						info.setName(path.substring(path.lastIndexOf("/")+1));
						// Folder entries have no stored date, so the read time is used.
						info.setCreateDate(new Date());
					}
					
					int filedNumIndex = cursor.getColumnIndex("CF");
					if(filedNumIndex!=-1){
						int filedNum = cursor.getInt(filedNumIndex);
						info.setFolderFileNum(filedNum);
					}
					
					// When the storage check passes, a folder that no longer exists is left out
					// and all its rows are deleted during the read; otherwise each folder is kept
					// without checking.
					if(CoolTools.checkSDPath() && CoolTools.isNotBlank(info.getFolder())){
						File file = new File(info.getFolder());
						if(file.exists()){
							result.add(info);
						}else{
							deleteByFolder(info.getFolder());
						}
					}else{
						result.add(info);
					}
					
				} while (cursor.moveToNext());
				
			}
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * The left join keeps every history entry even when no media row has the same path; such
	 * entries have a null t_pic and so never get the picture flag. Newest createTime comes first.
	 */
	public List getHistory() {

		List<HistoryMediaInfo> result = new ArrayList<HistoryMediaInfo>();
		
		Cursor cursor = dBUtil.query(
				"select history._id as historyId ,history.movieName as movieName," +
				"history.moviePath as moviePath,history.playProgress as playProgress," +
				"history.durationTime as durationTime,history.createTime as createTime ," +
				"media_infor.t_pic as t_pic ," +
				"media_infor._id as _id from T_HISTORY as history left join T_MEDIA_INFO as media_infor on history.moviePath = media_infor.t_path ORDER BY createTime DESC", null);
	
		if(cursor!=null){
			if(cursor.moveToFirst()){
				do {
					
					HistoryMediaInfo info = new HistoryMediaInfo();
					//get the data from cursor
					
					int sidIndex = cursor.getColumnIndex("_id");
					if(sidIndex!=-1){
						info.setId(cursor.getLong(sidIndex));
					}
					
					
					int idIndex = cursor.getColumnIndex("historyId");
					if(idIndex!=-1){
						// The history row id is kept as the position, apart from the media id set
						// above.
						info.setPosition(cursor.getInt(idIndex));
					}
					
					int nameIndex = cursor.getColumnIndex("movieName");
					if(nameIndex!=-1){
						info.setName(cursor.getString(nameIndex));
					}
	
					int pathIndex = cursor.getColumnIndex("moviePath");
					if(pathIndex!=-1){
						String moviePath = cursor.getString(pathIndex);
						// The type comes from the file path through FileUtility, not from the
						// stored t_type.
						int type = FileUtility.getFileType(moviePath);
						info.setPath(moviePath);
						info.setType(type);
					}
	
					int durationIndex = cursor.getColumnIndex("durationTime");
					if(durationIndex!=-1){
						info.setDuration(cursor.getInt(durationIndex));
					}
	
					int playProgressIndex = cursor.getColumnIndex("playProgress");
					if(playProgressIndex!=-1){
						info.setPlayedDuration(cursor.getInt(playProgressIndex));
					}
					
					int picIndex = cursor.getColumnIndex("t_pic");
					if(picIndex!=-1){
						byte[] imageArray = cursor.getBlob(picIndex);
						if (imageArray != null && imageArray.length > 0) {
							info.setHasPic(true);
						}
					}
					
					int createDateIndex = cursor.getColumnIndex("createTime");
					if(createDateIndex!=-1){
						info.setCreateDate(CoolTools.parseDate(cursor.getString(createDateIndex), "yyyy-MM-dd HH:mm:ss"));
					}
					
					result.add(info);
					
				} while (cursor.moveToNext());
			}
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Reads the default columns with file filtering on; order and limit go straight to the query.
	 */
	public List getAll(String order, String limit) {
		return getList(null, null, null, null, null, order, limit);
	}
	
	/**
	 * Same query with the missing-file filter switched on.
	 */
	public List getList(String[] columns,String selection,String[] selectionArgs, String groupBy, String having,String orderBy,
			String limit){
		return getList(columns, selection, selectionArgs, groupBy, having, orderBy, limit, true);
	}
	
	public List getList(String[] columns,String selection,String[] selectionArgs, String groupBy, String having,String orderBy,
			String limit,boolean filter){
		List result = new ArrayList();
		// Default projection when columns is null; it does not include t_title, so titles stay
		// unset unless a caller lists that column.
		String[] columnNames = columns == null?new String[]{"_id" ,"t_name" ,"t_path" 
				,"t_pic" ,"t_size" ,
				"t_size_value" ,"t_file_create_time",
				"t_width" ,"t_height" ,"t_duration",
				"t_played_duration" ,"t_bitrate"
				,"t_acodetype" ,"t_vcodetype" ,"t_samplerate",
				"t_artist","t_album",
				"t_folder","t_create_date",
				"t_type" ,"t_scan" 
				,"t_latest_play_date","t_is_played"
				}:columns;
		
		Cursor cursor = dBUtil.query(MediaInfo.DATABASE_TABLE, columnNames, selection, selectionArgs, groupBy, having, orderBy, limit);
	
		if(cursor!=null){
			if(cursor.moveToFirst()){
				do {
					
					MediaInfo info = new MediaInfo();
					//get the data from cursor
					
					int idIndex = cursor.getColumnIndex("_id");
					if(idIndex!=-1){
						info.setId(cursor.getLong(idIndex));
					}
					
					int nameIndex = cursor.getColumnIndex("t_name");
					if(nameIndex!=-1){
						info.setName(cursor.getString(nameIndex));
					}
					
					int pathIndex = cursor.getColumnIndex("t_path");
					if(pathIndex!=-1){
						String path = cursor.getString(pathIndex);
						info.setPath(path);
					}
					
					int picIndex = cursor.getColumnIndex("t_pic");
					if(picIndex!=-1){
						// The blob itself is not kept; only hasPic is set, and the image is read
						// later through getBitmapFromDatabase or getDrawableFromDatabase.
						byte[] imageArray = cursor.getBlob(picIndex);
						if (imageArray != null && imageArray.length > 0) {
							info.setHasPic(true);
						}
					}
					
					int sizeIndex = cursor.getColumnIndex("t_size");
					if(sizeIndex!=-1){
						info.setSize(cursor.getInt(sizeIndex));
					}
					
					int sizeValueIndex = cursor.getColumnIndex("t_size_value");
					if(sizeValueIndex!=-1){
						info.setSizeValue(cursor.getString(sizeValueIndex));
					}
					
					int fctIndex = cursor.getColumnIndex("t_file_create_time");
					if(fctIndex!=-1){
						info.setFileCreateTime(cursor.getInt(fctIndex));
					}
					
					int widthIndex = cursor.getColumnIndex("t_width");
					if(widthIndex!=-1){
						info.setWidth(cursor.getInt(widthIndex));
					}
					
					int heightIndex = cursor.getColumnIndex("t_height");
					if(heightIndex!=-1){
						info.setHeight(cursor.getInt(heightIndex));
					}
					
					int durationIndex = cursor.getColumnIndex("t_duration");
					if(durationIndex!=-1){
						info.setDuration(cursor.getInt(durationIndex));
					}
					
					int playedDurationIndex = cursor.getColumnIndex("t_played_duration");
					if(playedDurationIndex!=-1){
						info.setPlayedDuration(cursor.getInt(playedDurationIndex));
					}
					
					int bitrateIndex = cursor.getColumnIndex("t_bitrate");
					if(bitrateIndex!=-1){
						info.setBitrate(cursor.getInt(bitrateIndex));
					}
					
					int acodeTypeIndex = cursor.getColumnIndex("t_acodetype");
					if(acodeTypeIndex!=-1){
						info.setAcodetype(cursor.getString(acodeTypeIndex));
					}
					
					int vcodeTypeIndex = cursor.getColumnIndex("t_vcodetype");
					if(vcodeTypeIndex!=-1){
						info.setVcodetype(cursor.getString(vcodeTypeIndex));
					}
					
					int samplerateIndex = cursor.getColumnIndex("t_samplerate");
					if(samplerateIndex!=-1){
						info.setSamplerate(cursor.getInt(samplerateIndex));
					}
					
					
					int artistIndex = cursor.getColumnIndex("t_artist");
					if(artistIndex!=-1){
						info.setArtist(cursor.getString(artistIndex));
					}
					
					int titleIndex = cursor.getColumnIndex("t_title");
					if(titleIndex!=-1){
						info.setTitle(cursor.getString(titleIndex));
					}
					
					int albumIndex = cursor.getColumnIndex("t_album");
					if(albumIndex!=-1){
						info.setAlbum(cursor.getString(albumIndex));
					}
					
					int folderIndex = cursor.getColumnIndex("t_folder");
					if(folderIndex!=-1){
						info.setFolder(cursor.getString(folderIndex));
					}
					
					int createDateIndex = cursor.getColumnIndex("t_create_date");
					if(createDateIndex!=-1){
						// Stored dates use the pattern yyyy-MM-dd HH:mm:ss, matching what save and
						// update write.
						info.setCreateDate(CoolTools.parseDate(cursor.getString(createDateIndex), "yyyy-MM-dd HH:mm:ss"));
					}
					
					int typeindex = cursor.getColumnIndex("t_type");
					if(typeindex!=-1){
						info.setType(cursor.getInt(typeindex));
					}
					
					int scanIndex = cursor.getColumnIndex("t_scan");
					if(scanIndex!=-1){
						info.setScan(cursor.getInt(scanIndex));
					}
					
					int isPlayedIndex = cursor.getColumnIndex("t_is_played");
					if(isPlayedIndex!=-1){
						info.setIsPlayed(cursor.getInt(isPlayedIndex));
					}
					
					// With filter on and the storage check passing, a row whose file is gone is
					// deleted by id while the cursor is still open and is not returned, so the
					// list can hold fewer rows than the limit asked for.
					if(CoolTools.checkSDPath() && CoolTools.isNotBlank(info.getPath()) && filter){
						File file = new File(info.getPath());
						if(file.exists()){
							result.add(info);
						}else{
							long id = info.getId();
							delete(id);
						}
					}else{
						result.add(info);
					}
					
				} while (cursor.moveToNext());
				
			}
			
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return result;
	}
	
	public List getAllByColomn(String[] columns, String orderBy, String limit) {
		return getList(columns, null, null, null, null, orderBy, limit);
	}

	public List getAllByColomn(String[] columns, String selection,String[] selectionArgs, String orderBy, String limit) {
		return getList(columns, selection, selectionArgs, null, null, orderBy, limit);
	}
	
	/**
	 * The default projection leaves out t_pic, t_played_duration, t_latest_play_date and
	 * t_is_played, so picture blobs are not read and those fields keep the values a new MediaInfo
	 * starts with.
	 */
	public List getBaseDate(String[] columns, String selection,String[] selectionArgs, String orderBy, String limit) {
		String[] cloumn = columns == null?new String[]{"_id" ,"t_name" ,"t_path" 
				,"t_size" ,"t_size_value" ,"t_file_create_time",
				"t_width" ,"t_height" ,"t_duration",
				"t_bitrate","t_acodetype" ,"t_vcodetype" ,"t_samplerate"
				,"t_artist","t_album","t_folder",
				"t_create_date","t_type" ,"t_scan"}:columns;
		return getList(cloumn, selection, selectionArgs, null, null, orderBy, limit);
	}
	
	/**
	 * 首先判断数据库中是否有数据
	 * **/
	public boolean checkEmpty(){
		// Limit "0,1" reads at most one id from offset 0. Because getList filters, if that one
		// row's file is missing it is deleted and the result is true even when other rows remain.
		List mediaInfos = getAllByColomn(new String[]{"_id"}, null, "0,1");
		return null == mediaInfos || mediaInfos.size() <= 0;
	}
	
	/**
	 * Returns the first row for the path or null; with the default filter, a row whose file is
	 * gone is deleted and null comes back.
	 */
	public MediaInfo load(String path){
		List lists  = getList(null, "t_path=?", new String[]{path}, null, null, null, null);
		MediaInfo mediaInfo = null;
		if(lists!=null && lists.size()>0){
			mediaInfo = (MediaInfo) lists.get(0);
		}
		return mediaInfo;
	}
	
	/**
	 * checkExists is passed as the filter flag, so false returns the row without looking at the
	 * file system.
	 */
	public MediaInfo load(String path,boolean checkExists){
		List lists  = getList(null, "t_path=?", new String[]{path}, null, null, null, null,checkExists);
		MediaInfo mediaInfo = null;
		if(lists!=null && lists.size()>0){
			mediaInfo = (MediaInfo) lists.get(0);
		}
		return mediaInfo;
	}
	
	public MediaInfo load(long id){
		List lists  = getList(null, "_id=?", new String[]{String.valueOf(id)}, null, null, null, null);
		MediaInfo mediaInfo = null;
		if(lists!=null && lists.size()>0){
			mediaInfo = (MediaInfo) lists.get(0);
		}
		return mediaInfo;
	}
	
	/**
	 * Inserts a new row and returns what DBUtil.insert gives back. t_create_date is stamped with
	 * the current time rather than taken from mediaInfo, and t_pic is not written; a picture is
	 * added later through update with a bitmap.
	 */
	public long save(MediaInfo mediaInfo) {
		ContentValues values = new ContentValues();
		values.put("t_name", mediaInfo.getName());
		values.put("t_path", mediaInfo.getPath());
		values.put("t_size", mediaInfo.getSize());
		values.put("t_size_value", mediaInfo.getSizeValue());
		values.put("t_file_create_time", mediaInfo.getFileCreateTime());
		values.put("t_width", mediaInfo.getWidth());
		values.put("t_height", mediaInfo.getHeight());
		values.put("t_duration", mediaInfo.getDuration());
		values.put("t_played_duration", mediaInfo.getPlayedDuration());
		values.put("t_bitrate",mediaInfo.getBitrate());
		values.put("t_acodetype",mediaInfo.getAcodetype());
		values.put("t_vcodetype",mediaInfo.getVcodetype());
		values.put("t_samplerate",mediaInfo.getSamplerate());
		values.put("t_artist", mediaInfo.getArtist());
		values.put("t_title", mediaInfo.getTitle());
		values.put("t_album", mediaInfo.getAlbum());
		values.put("t_folder", mediaInfo.getFolder());
		values.put("t_create_date",CoolTools.formatString(new Date(), "yyyy-MM-dd HH:mm:ss"));
		values.put("t_latest_play_date",CoolTools.formatString(mediaInfo.getLatestPlayDate(),"yyyy-MM-dd HH:mm:ss"));
		values.put("t_type", mediaInfo.getType());
		values.put("t_scan", mediaInfo.getScan());
		values.put("t_is_played", mediaInfo.getIsPlayed());
		return dBUtil.insert(MediaInfo.DATABASE_TABLE, null, values);
	}
	
	
	/**
	 * Builds the where clause as _id=id, e.g. id 12 gives "_id=12".
	 */
	public boolean update(long id,String column,String value) {
		return update(id, column, value, "_id="+id);
	}
	
	/**
	 * Rows are chosen by the where string; value is stored as a string. Returns false when dBUtil
	 * is null or no row changed.
	 */
	public boolean update(long id,String column,String value,String where) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		if(dBUtil!=null && dBUtil.update(MediaInfo.DATABASE_TABLE, values, where, null) >0){
			return true;
		}
		return false;
	}

	public boolean update(MediaInfo mediaInfo,Bitmap bitmap) {
		
		ContentValues values = new ContentValues();
		
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		// t_pic is written only when a bitmap is given, as JPEG at quality 100. The other fields
		// are always rewritten from the MediaInfo, keeping its own create date.
		if(bitmap!=null){
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			values.put("t_pic", os.toByteArray());
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
			values.put("t_name", mediaInfo.getName());
			values.put("t_path", mediaInfo.getPath());
			values.put("t_size", mediaInfo.getSize());
			values.put("t_size_value", mediaInfo.getSizeValue());
			values.put("t_file_create_time", mediaInfo.getFileCreateTime());
			values.put("t_width", mediaInfo.getWidth());
			values.put("t_height", mediaInfo.getHeight());
			values.put("t_duration", mediaInfo.getDuration());
			values.put("t_played_duration", mediaInfo.getPlayedDuration());
			values.put("t_bitrate",mediaInfo.getBitrate());
			values.put("t_acodetype",mediaInfo.getAcodetype());
			values.put("t_vcodetype",mediaInfo.getVcodetype());
			values.put("t_samplerate",mediaInfo.getSamplerate());
			values.put("t_artist", mediaInfo.getArtist());
			values.put("t_title", mediaInfo.getTitle());
			values.put("t_album", mediaInfo.getAlbum());
			values.put("t_folder", mediaInfo.getFolder());
			values.put("t_create_date",CoolTools.formatString(mediaInfo.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			values.put("t_latest_play_date",CoolTools.formatString(mediaInfo.getLatestPlayDate(),"yyyy-MM-dd HH:mm:ss"));
			values.put("t_type", mediaInfo.getType());
			values.put("t_scan", mediaInfo.getScan());
			values.put("t_is_played", mediaInfo.getIsPlayed());
			
			if(dBUtil!=null){
				// Rows are matched by mediaInfo.getId(); true when at least one changed.
				return dBUtil.update(MediaInfo.DATABASE_TABLE, values,"_id" +"=" +mediaInfo.getId(), null) > 0;
			}
		
		return false;
	}

}
