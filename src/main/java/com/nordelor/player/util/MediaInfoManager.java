/*
 * Builds and saves database records that describe one local media file, using filePath both as the
 * file to measure and as the key to look up. The full constructor stores the source path, a time
 * value, target sizes and an output path, and can call scan() at once. saveMediaInfo,
 * updateMediaInfo and checkMediaInfo each wrap the given DBUtil in a new MediaInfoDao, so filePath
 * must be set before any of them runs. getMusicInfor is a static call that hands the path and
 * context to a new AudioInfoManger.
 */
package com.nordelor.player.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordelor.player.util.db.MediaInfo;
import com.nordelor.player.util.db.MediaInfoDao;

import java.io.File;
import java.util.Date;

public class MediaInfoManager {
	public int time = 3;
	public int width;
	public int height;
	public String filePath;
	public String storeFilePath;
	public int isCreatePic;
	public static final String TAG = "MediaInfoManager";
	public MediaInfoManager(String filePath,int time,int width,int height,String storeFilePath,boolean scan){
		this.filePath = filePath;
		this.time = time;
		this.width = width;
		this.height = height;
		this.storeFilePath = storeFilePath;
		if(scan){
			scan();			
		}
	}
	public MediaInfoManager() {
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Returns true only when filePath is non-blank and exists and storeFilePath is non-blank. As a
	 * side effect it creates the missing parent directory of storeFilePath with mkdir, which makes
	 * one level only, and whether that succeeds does not change the result.
	 */
	private boolean  checkFileExist(){
		boolean fileExists = CoolTools.isNotBlank(filePath) && new File(filePath).exists();
		if(CoolTools.isNotBlank(storeFilePath)){
			if(!new File(storeFilePath).getParentFile().exists()){
				new File(storeFilePath).getParentFile().mkdir();
				return fileExists;
			}
			return fileExists;
		}else{
			return false;
		}
	}
	
	/**
	 * Removes any file already at storeFilePath; when nothing is there it only logs.
	 */
	private void clean(){
		File oldFile = new File(storeFilePath);
		Log.i(TAG,"clean ......");
		if(oldFile.exists()){
			Log.i(TAG,"delete ......");
			oldFile.delete();
		}
	}
	
	public static MusicInfor getMusicInfor(String filePath,Context context){
		AudioInfoManger audioInfoManger = new AudioInfoManger();
		return audioInfoManger.getMusicInfor(filePath, context);
	}
	
	
	
	/**
	 * Refreshes the caller's record from the file on disk: name, path, raw and formatted size, and
	 * modification time are overwritten, both codec fields are emptied and createDate is reset to
	 * now. The DAO then stores the record together with the bitmap, and the same object is
	 * returned.
	 */
	public MediaInfo updateMediaInfo(DBUtil dbUtil,  MediaInfo mediaInfo,Bitmap bitmap){
		Log.i(TAG,"--------updateMediaInfo------");
		MediaInfoDao mediaInfoDao = new MediaInfoDao(dbUtil);
		
		File file = new File(filePath);			
		mediaInfo.setName(file.getName());
		mediaInfo.setPath(filePath);
		mediaInfo.setSize(file.length());
		mediaInfo.setSizeValue(CoolTools.parseFileSize(file.length()));
		mediaInfo.setFileCreateTime(file.lastModified());
		mediaInfo.setVcodetype("");
		mediaInfo.setAcodetype("");
		mediaInfo.setCreateDate(new Date());
		mediaInfoDao.update(mediaInfo,bitmap);
		return mediaInfo;

	}
	
	/**
	 * Creates a new record with width, height, duration and bitrate set to zero and empty codec
	 * strings. If filePath does not exist, File.length() and lastModified() give 0, so the stored
	 * size and time are 0 instead of an error.
	 */
	public MediaInfo saveMediaInfo(DBUtil dbUtil){
		Log.i(TAG,"--------saveMediaInfo------");
		MediaInfoDao mediaInfoDao = new MediaInfoDao(dbUtil);
		MediaInfo mediaInfo = new MediaInfo();
		File file = new File(filePath);			
		mediaInfo.setName(file.getName());
		mediaInfo.setPath(filePath);
		mediaInfo.setSize(file.length());
		mediaInfo.setFileCreateTime(file.lastModified());
		mediaInfo.setWidth(0);
		mediaInfo.setHeight(0);
		mediaInfo.setDuration(0);
		mediaInfo.setBitrate(0);
		mediaInfo.setVcodetype("");
		mediaInfo.setAcodetype("");
		if(isCreatePic > 0){
		}
		mediaInfo.setCreateDate(new Date());
		mediaInfoDao.save(mediaInfo);
		return mediaInfo;
	}
	
	public MediaInfo checkMediaInfo(DBUtil dbUtil){
		Log.i(TAG,"--------checkMediaInfo------");
		MediaInfoDao mediaInfoDao = new MediaInfoDao(dbUtil);
		MediaInfo  mediaInfo = mediaInfoDao.load(filePath);
		return mediaInfo;
	}
	
	/**
	 * Only when checkFileExist() passes, and it may create the output directory, isCreatePic is
	 * reset to 0; otherwise nothing changes.
	 */
	public void scan(){
		if(checkFileExist()){
			Log.i(TAG,"scan ......"+filePath);
			isCreatePic = 0;			
			Log.i(TAG,"scan finish ...[scan return value]=" + isCreatePic);
		}
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getStoreFilePath() {
		return storeFilePath;
	}

	public void setStoreFilePath(String storeFilePath) {
		this.storeFilePath = storeFilePath;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
