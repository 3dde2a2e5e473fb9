/*
 * Reads title, artist, album and year for an audio file into a MusicInfor. getMusicInfor asks the
 * device media store first and parses the file itself only when no row is found, choosing the
 * parser by extension: .mp3 goes through RandReadFile and MusicInfor's ID3 helpers, and .wma goes
 * through a char-by-char walk of its header blocks. The MP3 parse keeps its progress in instance
 * fields (buf, buflen, off, tmp, bStop, iraInput), so one instance must not parse two files at
 * once; the WMA parser is static and uses only locals.
 */
package com.nordelor.player.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class AudioInfoManger {
	
	private RandReadFile iraInput;
	private boolean bStop;
	/**
	 * Number of bytes read from the file start in one go; an ID3v2 tag longer than this is
	 * assembled in a separate array.
	 */
	private static final int MAXLEN = 4096;
	int off = 0;		
	int idx;
	int tmp = 0;
	int buflen = 4096;
	/**
	 * Shared MP3 buffer: it first holds the last 160 bytes for the ID3v1 and APE checks, then up
	 * to MAXLEN bytes from the file start.
	 */
	byte[] buf = new byte[4096];
	/**
	 * parseWmaInfors declares its own local copies of these arrays and compares against those, so
	 * changing only these fields does not change parsing.
	 */
	public static final char[] StandardHead = new char[]{'3','&',(char) 0xB2,'u',(char) 0x8E,'f',(char) 0xCF,0x11,(char) 0xA6,(char) 0xD9,0x00,(char) 0xAA,0x00,'b',(char) 0xCE,'l'};
	public static final String[] StandardHeadString = new String[]{"33","26","B2","75","8E","66","CF","11","A6","D9","00","AA","00","62","CE","6C"};
	public static final char[] ExtendHead = new char[]{'@',(char) 0xA4,(char) 0xD0,(char) 0xD2,0x07,(char) 0xE3,(char) 0xD2,0x11,(char) 0x97,(char) 0xF0,0x00,(char) 0xA0,(char) 0xC9,'^',(char) 0xA8,'P'};
	public static final String[] ExtendHeadString = new String[]{"40","A4","D0","D2","07","E3","D2","11","97","F0","00","A0","C9","5E","A8","50"};
	public static final char[] WMAHead = new char[]{'0','&',(char) 0xB2,'u',(char) 0x8E,'f',(char) 0xCF,0x11,(char) 0xA6,(char) 0xD9,0x00,(char) 0xAA,0x00,'b',(char) 0xCE,'l'};


	private boolean isMp3File(String mFilePath){
		mFilePath = mFilePath.toLowerCase();
		return mFilePath.endsWith(".mp3");
	}
	
	private boolean isWmaFile(String mFilePath){
		mFilePath = mFilePath.toLowerCase();
		return mFilePath.endsWith(".wma");
	}
	
	 /**
	  * Returns null when the first 16 chars differ from WMAHead or when any exception occurs;
	  * otherwise returns a MusicInfor holding whatever the blocks it found supplied, possibly
	  * nothing, with reader and stream closed on each path.
	  */
	 public static MusicInfor parseWmaInfors(String mFilePath){
	      MusicInfor infor = null;
	      BufferedInputStream fis = null;
	      BufferedReader buf = null;
		try {
	        char[] WMAHead = new char[]{'0','&',(char) 0xB2,'u',(char) 0x8E,'f',(char) 0xCF,0x11,(char) 0xA6,(char) 0xD9,0x00,(char) 0xAA,0x00,'b',(char) 0xCE,'l'};
	        char[] StandardHead = new char[]{'3','&',(char) 0xB2,'u',(char) 0x8E,'f',(char) 0xCF,0x11,(char) 0xA6,(char) 0xD9,0x00,(char) 0xAA,0x00,'b',(char) 0xCE,'l'};
	        char[] ExtendHead = new char[]{'@',(char) 0xA4,(char) 0xD0,(char) 0xD2,0x07,(char) 0xE3,(char) 0xD2,0x11,(char) 0x97,(char) 0xF0,0x00,(char) 0xA0,(char) 0xC9,'^',(char) 0xA8,'P'};
	        String[] StandardHeadString = new String[]{"33","26","B2","75","8E","66","CF","11","A6","D9","00","AA","00","62","CE","6C"};
	        String[] ExtendHeadString = new String[]{"40","A4","D0","D2","07","E3","D2","11","97","F0","00","A0","C9","5E","A8","50"};
	        
	        infor = new MusicInfor();
	        File filePath = new File(mFilePath);
			fis = new BufferedInputStream(new FileInputStream(filePath));
			// ISO-8859-1 maps every byte to the char of the same value, so char counts equal byte
			// counts and the header arrays can be compared char for char.
			buf = new BufferedReader(new InputStreamReader(fis,"ISO-8859-1"));
			char[] tempCha = new char[16];
			buf.read(tempCha);
			if(Arrays.equals(tempCha , WMAHead)){
				// After a fixed 14-char skip, the next 16-char block id picks which of the two
				// layouts below is walked.
				buf.read(new char[14]);
				tempCha = new char[16];
				buf.read(tempCha);
				
				if(Arrays.equals(tempCha , ExtendHead)){
					// extended attributes come first, the standard title/artist block may follow
					buf.read(new char[8]);
					tempCha = new char[2];
					buf.read(tempCha);
					// Each count or length is two chars passed to Common.decodeUnicodeHex, with
					// the result parsed as base 16; every length below is read the same way.
					int attrNum = Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
					
					for(int i=0;i<attrNum;i++){			
						tempCha = new char[2];
						buf.read(tempCha);
						int attrNameLen = Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
						
						tempCha = new char[attrNameLen];
						buf.read(tempCha);
						String attrName = Common.unicodeCharToString(tempCha);
						
						buf.read(new char[2]);
						
						tempCha = new char[2];
						buf.read(tempCha);
						int attrValueLen = Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
					                
						tempCha = new char[attrValueLen];
						buf.read(tempCha);
						               
						// Only album artist, album title and year are kept; track and genre values
						// are still read, so the stream lines up with the next attribute.
						if(attrName.equals("WM/TrackNumber") || attrName.equals("WM/Track")){
							// not used
						}else if(attrName.equals("WM/AlbumArtist")){
							infor.setArtist(Common.unicodeCharToString(tempCha));
						}else if(attrName.equals("WM/AlbumTitle")){
							infor.setAlbum(Common.unicodeCharToString(tempCha));
						}else if(attrName.equals("WM/Year")){
							infor.setYear(Common.unicodeCharToString(tempCha));
						}else if(attrName.equals("WM/Genre") || attrName.equals("WM/WM/GenreID")){
							// not used
						}
					}
					
					// skip padding zeros
					do{
						tempCha = new char[1];
						// At end of stream tempCha[0] stays 0, so the signature test below fails
						// and the standard block is not read.
						if(buf.read(tempCha) < 0) break;
					}while((int)tempCha[0] == 0);
					
					// The loop has already consumed the first non-zero char, so it is tested
					// against entry 0 here and only the other 15 are read.
					if(Integer.toHexString(tempCha[0]).equals(StandardHeadString[0])){
						boolean isFound = true;
						for(int j=1;j<=15;j++){
							tempCha = new char[1];
							buf.read(tempCha);
							String tempStr = Integer.toHexString(tempCha[0]).toUpperCase();
							// Pads one-digit values to match the table: 0x07 gives "7", which
							// becomes "07".
							if(tempStr.length() ==  1){
								tempStr = "0" + tempStr;
							}
							if(!tempStr.equals(StandardHeadString[j])){
								isFound = false;
								break;
							}
						}
						
						if(isFound){
							buf.read(new char[8]);
							tempCha = new char[2];
							buf.read(tempCha);
							int titleLen = Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
							
							tempCha = new char[2];
							buf.read(tempCha);
							int artistLen =  Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
							
							tempCha = new char[2];
							buf.read(tempCha);
							int descLen =  Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
							
							tempCha = new char[2];
							buf.read(tempCha);
							int ratingLen =  Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
							 
							buf.read(new char[2]);
							
							tempCha = new char[titleLen];
							buf.read(tempCha);
							infor.setTitle(Common.unicodeCharToString(tempCha));
							
							tempCha = new char[artistLen];
							buf.read(tempCha);
							// An album artist from the extended block takes priority; the standard
							// block's artist fills in only when none was set.
							if(infor.getArtist() == null || infor.getArtist().equals("")){
								infor.setArtist(Common.unicodeCharToString(tempCha));
							}
							
							buf.read(new char[descLen]);
							
							buf.read(new char[ratingLen]);   
						}
					}
				}else if(Arrays.equals(tempCha , StandardHead)){
					// standard title/artist block first, extended attributes may follow
					buf.read(new char[8]);
					tempCha = new char[2];
					buf.read(tempCha);
					// The four lengths come in the order title, artist, description, rating; after
					// two skipped chars the values follow in that same order, and the last two are
					// read only to skip past them.
					int titleLen = Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
					
					tempCha = new char[2];
					buf.read(tempCha);
					int artistLen = Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
					
					tempCha = new char[2];
					buf.read(tempCha);
					int descLen =  Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
					
					tempCha = new char[2];
					buf.read(tempCha);
					int ratingLen =  Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
					
					buf.read(new char[2]);
					
					tempCha = new char[titleLen];
					buf.read(tempCha);
					infor.setTitle(Common.unicodeCharToString(tempCha));
					
					tempCha = new char[artistLen];
					buf.read(tempCha);
					infor.setArtist(Common.unicodeCharToString(tempCha));
					
					buf.read(new char[descLen]);
					
					buf.read(new char[ratingLen]);
					
					// skip padding zeros
					do{
						tempCha = new char[1];
						if(buf.read(tempCha) < 0) break;
					}while((int)tempCha[0] == 0);
					
					if(Integer.toHexString(tempCha[0]).equals(ExtendHeadString[0])){
						boolean isFound = true;
						for(int j=1;j<=15;j++){
							tempCha = new char[1];
							buf.read(tempCha);
							String tempStr = Integer.toHexString(tempCha[0]).toUpperCase();
							if(tempStr.length() ==  1){
								tempStr = "0" + tempStr;
							}
							if(!tempStr.equals(ExtendHeadString[j])){
								isFound = false;
								break;
							}
						}
						
						if(isFound){
							buf.read(new char[8]);
							tempCha = new char[2];
							buf.read(tempCha);
							int attrNum = Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
							
							for(int i=0;i<attrNum;i++){			
								tempCha = new char[2];
								buf.read(tempCha);
								int attrNameLen = Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
								
								tempCha = new char[attrNameLen];
								buf.read(tempCha);
								String attrName = Common.unicodeCharToString(tempCha);
								
								buf.read(new char[2]);
								
								tempCha = new char[2];
								buf.read(tempCha);
								int attrValueLen = Integer.valueOf(Common.decodeUnicodeHex(tempCha), 16);
							                
								tempCha = new char[attrValueLen];
								buf.read(tempCha);
								               
								if(attrName.equals("WM/TrackNumber") || attrName.equals("WM/Track")){
									// not used
								}else if(attrName.equals("WM/AlbumArtist")){
									// In this layout the later extended block overwrites the
									// artist taken from the standard block, the reverse of the
									// priority in the extended-first branch.
									infor.setArtist(Common.unicodeCharToString(tempCha));
								}else if(attrName.equals("WM/AlbumTitle")){
									infor.setAlbum(Common.unicodeCharToString(tempCha));
								}else if(attrName.equals("WM/Year")){
									infor.setYear(Common.unicodeCharToString(tempCha));
								}else if(attrName.equals("WM/Genre") || attrName.equals("WM/WM/GenreID")){
									// not used
								}
							}
						}
					}
				}
				buf.close();
				fis.close();
			}else{
				buf.close();
				fis.close();
				return null;
			}
		} catch (Exception e) {
			// Any exception, such as a NumberFormatException from a length that is not hex, drops
			// the fields read so far and yields null.
			e.printStackTrace();
			try {
				if(buf != null) buf.close();
				if(fis != null) fis.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			return null;
		}
		
		return infor;
	 }
	 
	 public MusicInfor getFromSystemMedia(String mFilePath,Context context){
		 String title_key = MediaStore.Audio.AudioColumns.TITLE_KEY;
		 // Selects rows whose DATA column ends with mFilePath, since the only added wildcard is
		 // the leading %, ordered by title key; only the first row is used.
		 Cursor cr = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.AudioColumns.DATA+" like ?",new String[]{"%" + mFilePath},title_key);
	     String title = "";
	     String album = "";
	     String artists = "";
	     String year = "";
	     MusicInfor infor = new MusicInfor();
	     if(cr != null){
	    	 // No matching row closes the cursor and returns null, which is what makes
	    	 // getMusicInfor fall back to parsing the file.
	    	 if ((!cr.moveToFirst()) || (cr == null)) {
	    		 cr.close();
	    		 return null;
	    	 }
	    	// Column values may be null and are stored as they are; a missing column makes
	    	// getColumnIndexOrThrow throw, and that is not caught here.
	    	title = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
	    	artists = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
	    	album = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
	    	year = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
	    	infor.setTitle(title);
	    	infor.setArtist(artists);
	    	infor.setAlbum(album);
	    	infor.setYear(year);
	    	if(cr != null) {
	    		cr.close();
	    	}
	    	return infor;
	     }
	     
	    return null;
	 }
	 
	 public MusicInfor getMusicInfor(String mFilePath,Context context){
		 if(mFilePath == null || mFilePath.trim().length() == 0){
			 return null;
		 }
		 // The store takes priority: its row is returned even when its fields are empty, and file
		 // tags are parsed only when there is no row.
		 MusicInfor infor = getFromSystemMedia(mFilePath,context);
		 if(infor == null){
			 if(isMp3File(mFilePath)){
				 return parseMp3Infors(mFilePath);
			 }else if(isWmaFile(mFilePath)){
				 return parseWmaInfors(mFilePath);
			 }
		 }else{
			 return infor;
		 }
		 
		 return null;
	 }

	 
	 /**
	  * Returns null on an IOException, when the start of the file yields no bytes, or when the
	  * tail read set bStop; otherwise returns the MusicInfor filled from any ID3v1 and ID3v2 tags.
	  */
	 public MusicInfor parseMp3Infors(String mFilePath){
		   MusicInfor infor;
		   try {
			infor = new MusicInfor();
			iraInput = new RandReadFile();
			bStop = false;
			iraInput.open(mFilePath);
			// ID3v1 tag (128 bytes) at the end of the file, plus 32 bytes before it
			if(iraInput.seek(iraInput.length() - 128 - 32)) {
			// Runs at most once, since both exits break; it only lets a failed checkID3V1 skip
			// parseID3V1.
			while(true)
            {
                if(iraInput.read(buf, 0, 128 + 32) <= 0)
                    bStop = true;
                // Offset 32 skips the extra bytes and points at the last 128 of the 160 read.
                if(!infor.checkID3V1(buf, 32)
                 )
                    break;
                tmp = 128;
                infor.parseID3V1(buf, 32);
                break;
            }
			
			iraInput.seek(0);
			tmp += infor.checkAPEtagFooter(buf, 0);
			}
			
			buflen = iraInput.read(buf, 0, MAXLEN);
            if(buflen <= 0)
            	bStop = true;
            
			while(true)
	            {
			 if(bStop || buflen <= 0)
				 return null;
			   // The return is used as the tag length in bytes; for tags up to MAXLEN, only values
			   // above 10 are parsed.
			   int tagLen = infor.checkID3V2(buf, 0);
			   tmp = tmp+(tagLen);
			
			// Example: a tagLen of 10000 exceeds 4096, so 4096 bytes are copied from buf and the
			// remaining 5904 are read from the file into tagBuf; a tag longer than the file is
			// ignored.
			if(tagLen <= MAXLEN)
            {
				if(tagLen > 10)
	            {
	                infor.parseID3V2(buf, 0, tagLen);
	                off = tagLen;
	            }
            } else if(tagLen <= iraInput.length()){
            	try {
            		byte tagBuf[] = new byte[tagLen];
            		System.arraycopy(buf, 0, tagBuf, 0, MAXLEN);						
            		iraInput.read(tagBuf, MAXLEN, tagLen - MAXLEN);	
            		infor.parseID3V2(tagBuf, 0, tagLen);
            		iraInput.read(buf, 0, MAXLEN);
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
			 break;
	        }
			    infor.printTag();
		    } catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			iraInput.close();
		}
            return infor;
	    }
}
