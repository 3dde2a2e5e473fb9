/*
 * Classifies files by extension using the MEDIA table, where each row holds a lowercase extension
 * with its leading dot, a drawable id and a type constant. getFileIconAndType scans the rows in
 * order and returns the first whose extension ends the lowercased file name, and getFileIcon and
 * getFileType pick one half of that result. The string builders walk the same table to produce
 * pipe-separated extension lists, optionally filtered by type, so adding a row extends every
 * lookup and list at once. getFileSize separately formats an existing file's length.
 */
package com.nordelor.player.util;

import com.nordelor.player.R;

import java.io.File;

public class FileUtility {
   public static final int IS_VIDEO = 1;
   public static final int IS_AUDIO = 2;
   public static final int IS_SEED = 3;
   public static final int IS_DIRECTORY = 4;
   public static final int IS_MEDIA_DIRECTORY = 5;
   public static final int IS_MEDIA = 6;
   public static final int IS_UNKNOW = 9;
	
   /**
    * A removed type is its base type plus 100: getRemoveType turns IS_AUDIO (2) into 102, and
    * getOriginType turns 102 back into 2.
    */
   public static final int IS_REMOVED = 100;
   
   private static final int IC_VIDEO = R.drawable.ic_audio_ordinary;
   private static final int IC_AUDIO = R.drawable.ic_video_ordinary;
   private static final int IC_SEED = R.drawable.ic_seed_ordinary;
	
   /**
    * Column 0 must be a String and columns 1 and 2 Integers, because every reader casts them that
    * way.
    */
   public static final Object[][] MEDIA = {
		   {".3gp", R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".avi", R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".rm", R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".rmvb", R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".mp4", R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".flv", R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".mpeg", R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".mpg", R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".qmv",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   
		   {".mp3", R.drawable.ic_video_ordinary,IS_AUDIO},
		   {".wav", R.drawable.ic_video_ordinary,IS_AUDIO},
		   
		   //其他视频格式
		   {".wmv",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".ts",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".m4v",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".mkv",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".mov",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".vob",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".amv",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".bik",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".f4v",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".m2ts",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".pmp",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".ram",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".smv",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   {".tp",R.drawable.ic_audio_ordinary,IS_VIDEO},
		   
		   //其他音频格式
		   {".wma",R.drawable.ic_video_ordinary,IS_AUDIO},
		   {".ac3",R.drawable.ic_video_ordinary,IS_AUDIO},
		   {".amr",R.drawable.ic_video_ordinary,IS_AUDIO},
		   {".aac",R.drawable.ic_video_ordinary,IS_AUDIO},
		   {".ape",R.drawable.ic_video_ordinary,IS_AUDIO},
		   {".flac",R.drawable.ic_video_ordinary,IS_AUDIO},
		   {".mp2",R.drawable.ic_video_ordinary,IS_AUDIO},
		   {".ra",R.drawable.ic_video_ordinary,IS_AUDIO},
		   
		   {".qsed", R.drawable.ic_seed_ordinary,IS_SEED}
   };

   /**
    * Divides by 1000 with integer truncation while the value is strictly above 1000. For example,
    * 1,500,000 bytes becomes 1500 and then 1, giving "1M", while exactly 1000 bytes stays "1000B".
    * A missing path or a directory returns null.
    */
   public static String getFileSize(String filePath){
		File file = new File(filePath);
		if(file.exists() && file.isFile()){
			long fileSize = file.length();
			String [] arr = {"B","KB","M","G"};
			int i = 0;
			while (fileSize > 1000) {
				fileSize = fileSize / 1000;
				Log.i("fileSize", "fileSize:" + fileSize);
				i++;
			}
			String result = fileSize + arr[i];
			Log.i("fileSize", "fileSize:" + result);
			return result;
		}else{
    	   return null;
       }
   } 
   
   public static int getFileIcon(String fileName){
	   return getFileIconAndType(fileName)[0];
   }
   
   public static int getFileType(String fileName){
	   return getFileIconAndType(fileName)[1];
   }
   
   public static int getOriginType(int type){
	   return type - 100;
   }
   
   public static int getRemoveType(int type){
	   return type + 100;
   }

   public static String getAllFileType(){
	   StringBuilder builder = new StringBuilder();
	   for(Object fields[] : MEDIA){
		   Object typeStr = fields[0];
		   // Drops the leading dot and appends "|" after every extension, so the result ends with
		   // a trailing pipe, for example "3gp|avi|…|qsed|".
		   builder.append(typeStr.toString().substring(1)).append("|");
	   }
	   return builder.toString();
   }
   
   public static String getVideoFileType(){
	   StringBuilder builder = new StringBuilder();
	   for(Object fields[] : MEDIA){
		   // Rows are filtered on column 2; getAudioFileType and getSeedFileType below repeat this
		   // loop with a different type.
		   int type =  (Integer)fields[2];
		   if(type == IS_VIDEO){
			   builder.append(fields[0].toString().substring(1)).append("|");
		   }
	   }
	   return builder.toString();
   }
   
   public static String getAudioFileType(){
	   StringBuilder builder = new StringBuilder();
	   for(Object fields[] : MEDIA){
		   int type =  (Integer)fields[2];
		   if(type == IS_AUDIO){
			   builder.append(fields[0].toString().substring(1)).append("|");
		   }
	   }
	   return builder.toString();
   }
   
   public static String getSeedFileType(){
	   StringBuilder builder = new StringBuilder();
	   for(Object fields[] : MEDIA){
		   int type =  (Integer)fields[2];
		   if(type == IS_SEED){
			   builder.append(fields[0].toString().substring(1)).append("|");
		   }
	   }
	   return builder.toString();
   }
   
   
   /**
    * Returns {icon, type}, the index order getFileIcon and getFileType rely on. With no match, the
    * type is 9 (IS_UNKNOW) with a fixed drawable, and fileName must not be null.
    */
   public static int[] getFileIconAndType(String fileName) {
	   int icon = 0;
	   int type = 9;
	 
	   for(Object fields[] : MEDIA){
		   // Lowercasing the name means "MOVIE.MKV" still matches ".mkv"; the table entries
		   // themselves must already be lowercase.
		   if(fileName.toLowerCase().endsWith((String)fields[0])){
			   type = (Integer)fields[2];
			   icon = (Integer)fields[1];
			   return new int[]{icon,type};
		   }
	   }

	   return new int[] {R.drawable.ic_video_ordinary,type};
   }
}
