package com.nordelor.player.util.db;

import java.util.List;

/**
 * Node of a media tree: an item is a folder or a file, points to its parent and holds its
 * children. Size, download size and download rate each have a number and a separate display
 * string, and nothing here ties one to the other.
 */
public interface IMedia {
	
	/**
	 * Marks the item as picked for deletion, apart from any file or download state.
	 */
	public boolean isSelectDel();

	public void setSelectDel(boolean selectDel);
	
	public long getId();

	public void setId(long id);

	/**
	 * @return播放路径，目录或文件
	 */
	public String getPath();

	/**
	 * @param path播放路径，目录或文件
	 */
	public void setPath(String path);

	/**
	 * @return节点名称
	 */
	public String getName();

	/**
	 * @param name节点名称
	 */
	public void setName(String name);

	/**
	 * @return判断是否目录
	 */
	public boolean isFolder();

	/**
	 * @param 判断是否目录
	 */
	public void setIsFolder(boolean isFolder);
	
	public int getPlayedDuration();

	public void setPlayedDuration(int playedDuration);
	
	public int getIsPlayed();

	public void setIsPlayed(int isPlayed);
	
	/**
	 * @return获取父类
	 */
	public IMedia getParent();

	/**
	 * @return获取文件大小
	 */
	public long getSize();

	/**
	 * @param 文件大小
	 */
	public void setSize(long size);

	/**
	 * @return文件大小显示值
	 */
	public String getSizeValue();

	/**
	 * @param 文件大小显示值
	 */
	public void setSizeValue(String sizeValue);
	
	/**
	 * @return 是否已下载或扫描过
	 */
	public int getScan();
	
	/**
	 * @param 设置是否已下载或扫描过
	 */
	public void setScan(int scan);
	
	/**
	 * @param 设置媒体数据hash
	 */
	public void setHash(String hash);
	
	/**
	 * @return 获取媒体数据Hash
	 */	
	public String getHash();

	/**
	 * @param设置类型
	 */
	public void setType(int type);
	
	/**
	 * @return 获取类型
	 */
	public int getType();
	
	/**
	 * @param设置媒体长度
	 */
	public void setDuration(int duration);
	
	/**
	 * @return获取媒体长度
	 */
	public int getDuration();
	
	/**
	 * @param 是否有缩略图
	 */
	public void setHasPic(boolean isHasPic);
	
	/**
	 * @return 是否有缩略图
	 */
	public boolean hasPic();
	
	/**
	 * @param 视频宽度
	 */
	public void setWidth(int width);
	
	/**
	 * @return 获取视频宽度
	 */
	public int getWidth();
	
	/**
	 * @param 视频高度
	 */
	public void setHeight(int height);
	
	/**
	 * @return 获取视频高度
	 */
	public int getHeight();
	
	/**
	 * @param 设置下载状态
	 */
	public void setDownloadStatus(int downloadStatus);
	
	/**
	 * @return 获取下载状态
	 */
	public int getDownloadStatus();
	
	/**
	 * @param 下载所占空间大小
	 */
	public void setDownloadSize(long downloadSize);
	
	/**
	 * @return 获取下载所占空间大小
	 */
	public long getDownloadSize();
	
	/**
	 * @param 下载占空间大小显示值
	 */
	public void setDownloadSizeValue(String downloadSizeValue);
	
	/**
	 * @return 下载占空间大小显示值
	 */
	public String getDownloadSizeValue();
	
	/**
	 * @param 设置下载速率
	 */
	public void setDownloadRate(int downloadRate);
	
	/**
	 * @return 下载速率
	 */
	public int getDownloadRate();
	
	/**
	 * @param 下载速率显示值
	 */
	public void setDownloadRateValue(String downloadRateValue);
	
	/**
	 * @return 下载速率显示值
	 */
	public String getDownloadRateValue();
	
	/**
	 * @param 设置父类
	 */
	public void setParent(IMedia iMedia);

	/**
	 * @return获取子节点列表
	 */
	public List getChilds();

	/**
	 * Raw List: the element type is not checked, so callers cast entries themselves.
	 */
	public void setChilds(List childs);
}
