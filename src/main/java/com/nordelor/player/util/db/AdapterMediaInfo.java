/*
 * Holds one media item's tag text, artwork bytes and stream parameters as a plain mutable bean
 * with no validation or behaviour beyond getters and setters. The three text fields start as empty
 * strings rather than null, while the numeric fields default to zero and content to null until
 * set.
 */
package com.nordelor.player.util.db;

public class AdapterMediaInfo {
	private String album = "";// 专辑名称
	private String artist = "";// 艺术家名称
	private String title = "";// 歌曲标题
	/**
	 * The array is stored and returned by reference, so later changes to the caller's array or to
	 * the one from getContent are seen by this object.
	 */
	private byte[] content;// 专辑艺术照(MTV帧)
	private int format;//视频编码格式
	private int width;//分辨率宽
	private int height;//分辨率高
	private int stride;//视频编码采样大小
	private double duration;//视频总时长
	private int bitrate;//视频编码比特率
	private int samplingrate;//视频音频采样率
	
	public String getAlbum() {
		return album;
	}
	public String getArtist() {
		return artist;
	}
	public int getBitrate() {
		return bitrate;
	}

	public byte[] getContent() {
		return content;
	}
	public double getDuration() {
		return duration;
	}
	public int getFormat() {
		return format;
	}
	public int getHeight() {
		return height;
	}
	public int getSamplingrate() {
		return samplingrate;
	}
	public int getStride() {
		return stride;
	}
	public String getTitle() {
		return title;
	}
	public int getWidth() {
		return width;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	/**
	 * Fills the stream fields in one call but leaves samplingrate, album, artist and title
	 * untouched, so those still need their own setters.
	 */
	public void setAllField(int width,int height,int stride,int format,byte[] content,int bitrate,double duration){
		this.width = width;
		this.height = height;
		this.stride = stride;
		this.format = format;
		this.content = content;
		this.duration = duration;
		this.bitrate = bitrate;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
	public void setDuration(double duration) {
		this.duration = duration;
	}
	public void setFormat(int format) {
		this.format = format;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setSamplingrate(int samplingrate) {
		this.samplingrate = samplingrate;
	}
	public void setStride(int stride) {
		this.stride = stride;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
}
