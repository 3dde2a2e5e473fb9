/*
 * Parses ID3v2, ID3v1 and APE tag headers out of a byte buffer and stores the title, artist,
 * album, year, lyrics and the first embedded picture as fields. checkID3V2 must run before
 * parseID3V2, because it sets the version, extended-header and footer state that frame parsing
 * reads. Text fields are filled only while still null, so the tag parsed first wins and later tags
 * only fill gaps, but lyrics replace any earlier value. clear() resets the parsed state so one
 * instance can be reused for another file.
 */
package com.nordelor.player.util;

import android.content.Context;

import com.nordelor.player.R;

import java.io.UnsupportedEncodingException;

public final class MusicInfor
{
	/** Look for ID3V2 key-value pairs in data buffer
	 * 
	 * param data input buffer
	 * param offset offset in buffer
	 * param size size of buffer
	 */
	public void parseID3V2(byte[] data, int offset, int size)
	{
		// Example: with offset 0 and size 1034, as checkID3V2 returns for a 1024-byte body, pos
		// starts at 10 and end becomes 1024, or 1014 when a footer is flagged.
		int end = offset + size;
		int pos = offset + ID3V2_HEADER_LEN;
		
		/* skip extended header */
		if (intExHeaderSize == 1)
		{
			// checkID3V2 leaves intExHeaderSize at 1 as a flag; here it is replaced with the real
			// synchsafe size, which pos then skips.
			intExHeaderSize = synchSafeInt(data, pos);
			pos += intExHeaderSize;
		}
		
		end -= ID3V2_HEADER_LEN;
		
		if (boolID3v2Footer) // ID3v2 footer, 10 bytes
		{
			end -= ID3V2_HEADER_LEN;
		}
		
		// Look for frame
		while (pos < end)
		{
			// Zero padding decodes as a frame of size 0, so it is stepped over in header-sized
			// steps. The loop stops early only when the step is zero or negative, for example when
			// a four-byte size has its top bit set.
			int step = getFrame(data, pos, end);
			if (step <= 0)
			{
				break;
			}
			pos += step;
		}
	}
	
	/**
	 * The offset must point at the 128-byte block with 128 bytes after it, since only the total
	 * buffer length is checked. After the "TAG" marker, the title is in bytes 0–29, the artist in
	 * 30–59, the album in 60–89 and the year in 90–93. Each field ends at its first zero byte or
	 * at its width, is decoded with TEXT_ENCODING index 0 ("GBK"), and becomes null again if it is
	 * empty after trimming.
	 */
	public void parseID3V1(byte[] data, int offset)
	{
		
		if(data.length < 128 || !checkID3V1(data, offset))
		{
			return;
		}
		
		byte tmp[] = new byte[125];
		System.arraycopy(data, offset + 3, tmp, 0, tmp.length);
		
		int size = 0;
		// 标题数据
		for (size = 0; size < 30 && tmp[size] != 0; size++) {}
		if (strTitle == null)
			try
			{
				strTitle = new String(tmp, 0, size, TEXT_ENCODING[TEXT_ENCODING_ISO8859_1]).trim();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				strTitle = "";
			}
		if (strTitle.length() == 0) strTitle = null;
		
		// 艺术家数据
		for (size = 30; size < 60 && tmp[size] != 0; size++) {}
		size -= 30;
		if (strArtist == null)
			try
			{
				strArtist = new String(tmp, 30, size, TEXT_ENCODING[TEXT_ENCODING_ISO8859_1]).trim();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				strArtist= "";
			}
		if (strArtist.length() == 0) strArtist = null;
		
		// 专辑数据
		for (size = 60; size < 90 && tmp[size] != 0; size++) {}
		size -= 60;
		if (strAlbum == null)
			try
			{
				strAlbum = new String(tmp, 60, size, TEXT_ENCODING[TEXT_ENCODING_ISO8859_1]).trim();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				strAlbum = "";
			}
		if (strAlbum.length() == 0) strAlbum = null;

		// 年度数据
		for (size = 90; size < 94 && tmp[size] != 0; size++) {}
		size -= 90;
		if (strYear == null)
			try
			{
				strYear = new String(tmp, 90, size, TEXT_ENCODING[TEXT_ENCODING_ISO8859_1]).trim();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				strYear = "";
			}
		if (strYear.length() == 0) strYear = null;
	}
	
	/** Check for APE tag footer at offset
	 * 
	 * param data input buffer
	 * param offset offset of footer in buffer
	 * @return total size of the tag
	 */
	public int checkAPEtagFooter(byte[] data, int offset)
	{
		// An APE footer is 32 bytes: the "APETAGEX" marker, then the little-endian version at +8
		// and the tag size at +12. Example: a size field of 200 returns 232. A short buffer or a
		// missing marker returns 0.
		if ((data.length - offset) < 32)
			return 0;
		if (data[offset + 0] == 'A' && data[offset + 1] == 'P' &&
				data[offset + 2] == 'E' && data[offset + 3] == 'T' &&
				data[offset + 4] == 'A' && data[offset + 5] == 'G' &&
				data[offset + 6] == 'E' && data[offset + 7] == 'X')
		{
			apeVer = apeint32(data, offset + 8);
			int ret = 32 + apeint32(data, offset + 12);
			return ret; 
		}
		return 0;
	}
	
	/**Make an int from given data array starting from offset
	 * data is 32-bit little endian signed int
	 * param data
	 * param offset
	 * @return the number
	 */
	private int apeint32(byte[] data, int offset)
	{
		// Little-endian: the bytes 10 00 00 00 give 16. Fewer than 4 bytes left gives 0.
		if ((data.length - offset) < 4)
			return 0;
		return (data[offset + 3]&0xFF) << 24 | (data[offset + 2]&0xFF) << 16 |
				(data[offset + 1]&0xFF) << 8 | (data[offset]&0xFF);
	}
	
	public boolean checkID3V1(byte[] data, int offset)
	{
		if (data[offset] == 'T' && data[offset + 1] == 'A' && data[offset + 2] == 'G')
		{
			return true;
		}
		return false;
	}
	
	/** Check for id3v2 tag at offset
	 * 
	 * param data
	 * param offset
	 * @return total size of the tag
	 */
	public int checkID3V2(byte[] data, int offset)
	{
		// The header is "ID3", the major version in byte 3, flags in byte 5 and a synchsafe size
		// in bytes 6–9 that excludes the header. Example: size bytes 00 00 08 00 give 8<<7 = 1024,
		// so 1034 is returned. The extended-header flag is honoured only above version 2, and a
		// buffer without "ID3" returns 0 and leaves the state untouched.
		if (data.length - offset < ID3V2_HEADER_LEN)
			return 0;
	
		int ret = 0;
		if (data[offset] == 'I' && data[offset + 1] == 'D' && data[offset + 2] == '3')
		{
			/* version */
			intVersion = data[offset + 3] & 0xFF;
			/* extended header? */
			if (intVersion > 2 && (data[offset + 5] & ID3V2h_EXTEND_FLAG) != 0)
			{
				intExHeaderSize = 1;
			}
			
			/* footer? */
			if ((data[offset + 5] & ID3V2h_FOOTER_FLAG) != 0)
			{
				boolID3v2Footer = true;
			}
			else
			{
				boolID3v2Footer = false;
			}
			
			/* id3v2 header size is encoded as synchsafe int */
			ret = synchSafeInt(data, offset + 6);
			ret += ID3V2_HEADER_LEN;
		}
		return ret;
	}
	
	/**Make a synchsafe integer of four bytes. Size should be 0-127
	 * param data
	 * param offset
	 */
	private int synchSafeInt(byte[] data, int offset)
	{
		// Uses only the low 7 bits of each byte: 00 00 02 01 gives 2<<7 | 1 = 257.
		return (data[offset+0] & 0x7F) << 21 | (data[offset+1] & 0x7F) << 14 |
				(data[offset+2] & 0x7F) << 7 | (data[offset+3] & 0x7F);
	}
	
	/**Make a normal integer from given bytes. size is 1, 2, 3 or 4.
	 * 
	 * @param data
	 * @param offset
	 * @param size
	 * @return
	 */
	private int makeInt(byte[] data, int offset, int size)
	{
		// Big-endian over size bytes: 00 00 01 00 gives 256. With four bytes and the top bit set
		// in the first byte, the result is negative.
		int intVal = data[offset]&0xFF;
		int shift = 8;
		for (int i = 1; i < size; ++i)
		{
			intVal = intVal << shift | (data[offset+i]&0xFF);
		}
		return intVal;
	}
	
	/** Parse a ID3V2 standard frame data
	 * pram data
	 * pram offset
	 * pram end
	 */
	private int getFrame(byte[] data, int offset, int end)
	{
		// Version 2 frames use a 3-character ID, a 3-byte size and a 6-byte header. Later versions
		// use a 4-character ID and a 4-byte size, which is plain in version 3 and synchsafe in
		// version 4, followed by 2 flag bytes. The return value, header plus body size, is what
		// parseID3V2 advances by, so it is returned even for frames that are skipped.
		int header_size = ID3V2_HEADER_LEN;
		int id3size = ID3V2_ID_LEN;
		
		if (intVersion == 2)
		{
			header_size = ID3V2_HEADER_SHORT_LEN;
			id3size = ID3V2_ID_SHORT_LEN;
		}
		
		String strID = new String(data, offset, id3size);
		offset += id3size;
		
		// frame data length
		int framesize = (intVersion <= 3) ? makeInt(data, offset, id3size)
				: synchSafeInt(data, offset);
		offset += id3size;
		
		if (intVersion > 2) offset += 2; // format flags
		
		// text encoding
		byte bytEncode = data[offset];
		offset++;
		
		// data to decode
		int datasize = framesize - 1;
		// Empty bodies, bodies past end, or encoding bytes outside 0–3 are skipped without
		// decoding, but the step is still returned.
		if ((datasize <= 0) || (offset + datasize > end) || (bytEncode < 0) || 
				(bytEncode >= TEXT_ENCODING.length))
		{
			return header_size + framesize;
		}
		
		boolean isPicture = false;
		try
		{
			// Frame IDs are matched through String.hashCode, with the ID for each constant named
			// in its comment. Decoding errors are swallowed, so a bad frame leaves its field
			// unchanged.
			switch (strID.hashCode())
			{
			case 2567331: // TALB 专辑
				if (strAlbum == null)
				{
					strAlbum = new String(data, offset, datasize, TEXT_ENCODING[bytEncode]).trim();
				}
				break;
			case 82815: // TAL strAlbum
				if (strAlbum == null)
				{
					strAlbum = new String(data, offset, datasize, TEXT_ENCODING[bytEncode]).trim();
				}
				break;
			case 83378: // TT2 标题
				if (strTitle == null)
				{
					strTitle = new String(data, offset, datasize, TEXT_ENCODING[bytEncode]).trim();
				}
				break;
			case 83253: // TP1 艺术家
				if (strArtist == null)
				{
					strArtist = new String(data, offset, datasize, TEXT_ENCODING[bytEncode]).trim();
				}
				break;
			case 2581512: // TPE1 
				if (strArtist == null)
				{
					strArtist = new String(data, offset, datasize, TEXT_ENCODING[bytEncode]).trim();
				}
				break;
			case 2575251: // TIT2 标题
				if (strTitle == null)
				{
					strTitle = new String(data, offset, datasize, TEXT_ENCODING[bytEncode]).trim();
				}
				break;
			case 83552: // TYE 发行年
				if (strYear == null)
				{
					strYear = new String(data, offset, datasize, TEXT_ENCODING[bytEncode]).trim();
				}
				break;
			case 2590194: // TYER 发行年
				if (strYear == null)
				{
					strYear = new String(data, offset, datasize, TEXT_ENCODING[bytEncode]).trim();
				}
				break;
			case 2015625: // APIC
				isPicture = true;
				break;
			case 2583398: // TRCK
			case 2569358: // TCON
				break;
			case 2614438: // USLT 歌词
				// The first 4 bytes after the encoding byte are skipped before the lyric text is
				// decoded.
				strLyrics = new String(data, offset + 4, datasize - 4, TEXT_ENCODING[bytEncode]);
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
		}
		
		// Only interested in the album art
		if (isPicture)
		{
			int limit = Math.min(end, data.length);
			// skip MIME type
			int pos = offset;
			while (pos < limit && data[pos] != 0)
			{
				pos++;
			}
			// The picture size is found by subtracting each part from datasize. Example: datasize
			// 1000 with MIME "image/jpeg" and its terminator leaves 989, the type byte leaves 988,
			// and an empty description terminator leaves 987.
			int picsize = datasize - (pos - offset + 1);
			pos++;
			if (pos < limit)
			{
				picture_type = data[pos] & 0xFF;
				pos++;
				picsize--;
				// skip description
				int descStart = pos;
				while (pos < limit && data[pos] != 0)
				{
					pos++;
				}
				picsize -= (pos - descStart + 1);
				pos++;
				// [Byte] Picture data
				if (picData == null && picsize > 0 && pos <= limit - picsize)
				{
					picData = new byte[picsize];
					System.arraycopy(data, pos, picData, 0, picsize);
				}
			}
		}
		return header_size + framesize;
	}
	
	public void setTitle(String strTitle)
	{
		this.strTitle = strTitle;
	}
	
	public void setArtist(String strArtist)
	{
		this.strArtist = strArtist;
	}
	
	public void setAlbum(String strAlbum)
	{
		this.strAlbum = strAlbum;
	}

	public void setLyric(String strLyric)
	{
		this.strLyrics = strLyric;
	}
	
	public void setYear(String strYear)
	{
		this.strYear = strYear;
	}
	
	public String getTitle()
	{
		return strTitle;
	}
	
	public String getAlbum()
	{
		return strAlbum;
	}
	
	public String getArtist()
	{
		return strArtist;
	}
	
	public String getLyric()
	{
		return strLyrics;
	}
	
	public String getYear()
	{
		return strYear;
	}
	
	public byte[] getPictureData()
	{
		return picData;
	}
	
	public String getPictureType()
	{
		// Types 0–14 map to picType names; 15 and above give "APIC". The value is masked to 0–255,
		// so it is never negative.
		return picture_type < 15 ? picType[picture_type] : "APIC";
	}
	
	public int getApeVer()
	{
		return this.apeVer;
	}
	/**
	 * apeVer is not reset here.
	 */
	public void clear()
	{
		strTitle = strAlbum = strArtist = strLyrics = strYear = null;
		intExHeaderSize = 0;
		intVersion = 0;
		boolID3v2Footer = false;
		picData = null;
		picture_type = 0;
	}
	
	public void printTag()
	{
		if (strLyrics != null)
			System.out.println("\r" + strLyrics + "\n");
		if (strTitle != null) 
			System.out.println("\r        标题: " + strTitle);
		if (strArtist != null)
			System.out.println("\r      艺术家: " + strArtist);
		if (strAlbum != null)
			System.out.println("\r      唱片集: " + strAlbum);
		if (strYear != null)
			System.out.println("\r      发行年: " + strYear);
		if (picData != null)
			System.out.println("\r      图片: " + picData);
	}
	
	/**
	 * The title comes first, followed by a blank line, then one labelled line each for artist,
	 * album and year, with labels taken from string resources. Missing fields are left out, so an
	 * empty tag gives "".
	 */
	public String toString(Context context)
	{
		StringBuilder sbd = new StringBuilder();
		if (strTitle != null)
		{
			sbd.append(strTitle);
			sbd.append("\n\n");
		}
		if (strArtist != null)
		{
			sbd.append(context.getString(R.string.text_artist));
			sbd.append(": ");
			sbd.append(strArtist);
			sbd.append("\n");
		}
		if (strAlbum != null)
		{
			sbd.append(context.getString(R.string.text_album));
			sbd.append(": ");
			sbd.append(strAlbum);
			sbd.append("\n");
		}
		if (strYear != null)
		{
			sbd.append(context.getString(R.string.text_publish_year));
			sbd.append(": ");
			sbd.append(strYear);
			sbd.append("\n");
		}
		return sbd.toString();
	}
	
	private static final int TEXT_ENCODING_ISO8859_1 = 0;
	/**
	 * The index matches the ID3v2 encoding byte 0–3. Index 0 ("GBK") is also used for ID3v1 text.
	 */
	private static String[] TEXT_ENCODING = {"GBK", "UTF-16", "UTF-16BE", "UTF-8"};
	private static final int ID3V2_ID_LEN = 4;			// id3v2 frame id 长度
	private static final int ID3V2_ID_SHORT_LEN = 3;  	// 短 ID
	private static final int ID3V2_HEADER_SHORT_LEN = 6;// 短 ID 头长度  
	private static final int ID3V2_HEADER_LEN = 10;  	// 头长度
	private static final int ID3V2h_EXTEND_FLAG = 0x40;	// 扩展头标志
	private static final int ID3V2h_FOOTER_FLAG = 0x10;	// 头尾标志
	
	private String strTitle = null;
	private String strArtist = null;
	private String strAlbum = null;
	private String strLyrics = null; 
	private String strYear = null;
	
	private int intExHeaderSize;		// 扩展头大小
	private int intVersion;        		// id3v2 版本
	
	private  boolean boolID3v2Footer;	// ID3V2 标签描述标志
	private  int apeVer;
	/**专辑ID图片*/
	private  byte[] picData;
	private  int picture_type;
	private  String[] picType = { "Other", "file icon", "Other file icon",
			"Cover (front)", "Cover (back)", "Leaflet page", "Media",
			"Artist", "Artist/performer", "Conductor", "Band/Orchestra",
			"Composer", "Lyricist/text writer", "Recording Location",
			"During recording", "During performance",
			"Movie/video screen capture", "A bright coloured fish",
			"Illustration", "Band/artist logotype", "Publisher/Studio logotype" };
};
