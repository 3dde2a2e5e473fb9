/*
 * Holds the figures for one transfer task in public mutable fields: hash, file and downloaded
 * lengths, transfer amounts and rates, status, peer count, type, creation time, file count, a
 * check byte, a reserved buffer, a file name and a group of vipAcc counters. The full constructor
 * stores each argument as given, so the two arrays stay shared with the caller.
 */
package com.nordelor.player.util;

public class NetTaskInfo {
	public byte[] hash;
	public long filelen;
	public long totaldownload;
	public int uploadlen;
	public int downloadlen;
	public int uploadrate;
	public int downloadrate;
	public byte uploadlimit;
	public byte status;
	public byte npeers;
	public byte tasktype;
	public long createTime;
	public short files;
	public byte bCheckKey;
	public byte[] szReserved;
	public String szFileName;
	
	public int vipAccDownload;
	public int vipAccTotalDownload;
	public int vipAccDownloadSpeed;
	public byte vipAccStatus;
	public byte vipAccExistFlag;

	
	
	public NetTaskInfo() {	
	}
	
	
	public NetTaskInfo(byte[] hash, long filelen, long totaldownload, int uploadlen,
			int downloadlen, int uploadrate, int downloadrate, byte uploadlimit,
			byte status, byte npeers, byte tasktype, long createTime, short files,
			byte bCheckKey, byte[] szReserved, String szFileName,
			   int vipAccDownload, int vipAccTotalDownload, int vipAccDownloadSpeed,
			   byte vipAccStatus, byte vipAccExistFlag) {
		super();
		this.hash = hash;
		this.filelen = filelen;
		this.totaldownload = totaldownload;
		this.uploadlen = uploadlen;
		this.downloadlen = downloadlen;
		this.uploadrate = uploadrate;
		this.downloadrate = downloadrate;
		this.uploadlimit = uploadlimit;
		this.status = status;
		this.npeers = npeers;
		this.tasktype = tasktype;
		this.createTime = createTime;
		this.files = files;
		this.bCheckKey = bCheckKey;
		this.szReserved = szReserved;
		this.szFileName = szFileName;
		
		this.vipAccDownload = vipAccDownload;
		this.vipAccTotalDownload = vipAccTotalDownload;
		this.vipAccDownloadSpeed = vipAccDownloadSpeed;
		this.vipAccStatus = vipAccStatus;
		this.vipAccExistFlag = vipAccExistFlag;
	}


	/**
	 * Builds one space-separated key=value line and leaves out the vipAcc fields. hash and
	 * szReserved are turned into text with the default charset, so both must be non-null or the
	 * String constructor throws.
	 */
	@Override
	public String toString(){
		String sResult="";
		
		sResult+= "hash="+new String(hash);
		sResult+= " filelen="+filelen;
		sResult+= " totaldownload="+totaldownload;
		sResult+= " uploadlen="+uploadlen;
		sResult+= " downloadlen="+downloadlen;
		sResult+= " uploadrate="+uploadrate;
		sResult+= " downloadrate="+downloadrate;
		sResult+= " uploadlimit="+uploadlimit;
		sResult+= " status="+status;
		sResult+= " npeers="+npeers;
		sResult+= " tasktype="+tasktype;
		sResult+= " createTime="+createTime;
		sResult+= " files="+files;
		sResult+= " bCheckKey="+bCheckKey;
		sResult+= " szReserved="+new String(szReserved);
		sResult+= " szfileName="+szFileName;
		return sResult;
	}

}
