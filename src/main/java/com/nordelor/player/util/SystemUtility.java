/*
 * Static helpers for storage, CPU and screen facts. Loading the class picks an external storage
 * root: the platform directory when external storage is mounted, otherwise the first existing path
 * from a fixed list ending in "/". Mount points are read from /proc/mounts, and the ARM version
 * and NEON flag from /proc/cpuinfo, with that result cached in a shared array. Free space comes
 * from StatFs. Screen helpers convert pixels to dp with densityDpi, and the architecture check
 * stores a positive answer in the app settings.
 */
package com.nordelor.player.util;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

/**
 * 系统硬件相关的工具类，如：获取外部存储器的存储器大小，可用空间
 */
public class SystemUtility {
    /** 缓存 外部存储器，只缓存vfat类型的外部存储器的目录 */
    public static StringBuilder fatFileSystem=new StringBuilder();

    /** log TAG */
    public static final String TAG = "SystemUtility";

    /**
     * 可能的外部存储卡路径，按顺序查找
     */
    public static final String[] s_sdCard_may_Path = new String[] { "/mnt/sdcard2", "/mnt/extSdCard", "/mnt/sdcard-ext", "/mnt/ext_sdcard", "/mnt/sdcard/SD_CARD", "/mnt/sdcard/extra_sd", "/mnt/extrasd_bind", "/mnt/sdcard/ext_sd", "/mnt/sdcard/external_SD", "/storage/sdcard1",
            "/storage/extSdCard", "/udisk", "/sdcard", "/sd", "/" };

    /** 最终sd的路径 */
    public static String mSDCard_very_Path = null;

    static {
        // Runs once at class load, so mSDCard_very_Path is set before any static method reads it;
        // it changes later only if LoadAllSdVolumePath is called again.
        LoadAllSdVolumePath();
    }

    /**
     * 通过读取/proc/mounts，获得所有fuse和vfat类型的外部存储器的目录
     * 
     * @return 外部存储器所有的目录
     */
    public static String[] findExternalPath() {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbDebug = new StringBuilder();
        FileInputStream inputStream;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            // If /proc/mounts cannot be opened, null is returned and fatFileSystem keeps its
            // previous content.
            inputStream = new FileInputStream("/proc/mounts");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            fatFileSystem.setLength(0);
            reader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(reader);
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                sbDebug.append(s);
                sbDebug.append("\n");
                if (s.contains("fuse rw")) {// fuse and vfat all add
                    // The mount point is the field just before the type. For "/dev/fuse
                    // /storage/emulated fuse rw,...", the text before " fuse rw" is "/dev/fuse
                    // /storage/emulated", and what follows its last space is "/storage/emulated".
                    String sdDevice = s.substring(0, s.indexOf("fuse rw") - 1);
                    sdDevice = sdDevice.substring(sdDevice.lastIndexOf(" ") + 1);
                    sb.append(sdDevice).append(",");
                }else if (s.contains("vfat rw")) {// fuse and vfat all add
                    String sdDevice = s.substring(0, s.indexOf("vfat rw") - 1);
                    sdDevice = sdDevice.substring(sdDevice.lastIndexOf(" ") + 1);
                    sb.append(sdDevice).append(",");
                    // The cache is cleared at the start of each call, so it holds the latest
                    // read.
                    fatFileSystem.append(sdDevice).append(",");
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            bufferedReader.close();
            reader.close();
            inputStream.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        // split drops trailing empty strings, so the final comma adds no element; for example,
        // "/a,/b," gives [/a, /b].
        if (sb.length()>0) {
            String[] sdCards = sb.toString().split(",");
            if (sdCards != null && sdCards.length > 0) {
                return sdCards;
            }
        }
        return null;
    }


    /**
     * Slot 0 holds the ARM version, with -1 meaning not yet read; slot 1 holds "neon" or "".
     * Callers get this same array, so any change they make shows in later calls.
     */
    private static Object[] mArmArchitecture = new Object[]{-1,""};
    
    /** 获取arm的架构和是否有neon优化支持 */
    public static Object[] getArmArchitecture(){
        if((Integer)mArmArchitecture[0]!=-1){
            return mArmArchitecture;
        }else{
            try {
                final FileInputStream inputStream = new FileInputStream("/proc/cpuinfo");
                final InputStreamReader reader = new InputStreamReader(inputStream);
                final BufferedReader bufferedReader = new BufferedReader(reader);
                try {
                    do{
                        // readLine returns null at end of file; calling split on it throws the
                        // NullPointerException caught below, which returns the result.
                        final String string = bufferedReader.readLine();
                        String digit;
                        try {
                            final String[] splitContents = string.split(":");
                            // Lines without exactly one colon are skipped; continue in this
                            // do-while jumps to the always-true condition and reads the next line.
                            if(splitContents.length!=2){
                                continue;
                            }
                            final String key   = splitContents[0].trim();
                            final String value = splitContents[1].trim();
                            // The Features key is checked for neon. Only "Processor" lines are
                            // parsed for the version; other keys are skipped.
                            if(key.compareToIgnoreCase("Features") == 0 && value.contains("neon")){
                                mArmArchitecture[1] = "neon";
                            }
                            if (key.compareTo("Processor") != 0) {
                                continue;
                            }
                            Log.i(TAG, "val:" + value);
                            final String flag = "ARMv";
                            // Collects the digits right after "ARMv"; for example, "ARMv7
                            // Processor rev 10 (v7l)" gives 7. If "ARMv" is absent, indexOf gives
                            // -1 and the scan starts at index 3.
                            int    n = value.indexOf(flag) + flag.length();
                            digit = "";
                            
                            while(n < value.length()){
                                final String ch = value.charAt(n) + "";
                                if(ch.matches("\\d")){
                                    digit += ch;
                                }else{
                                    break;
                                }
                                n++;
                            }
                        }catch (NullPointerException e) {
                            // 读到文件末尾
                            return mArmArchitecture;
                        }
                        Log.i(TAG, "n:" + digit);
                        // An empty digit string makes parseInt throw; that passes through finally
                        // to the outer catch, which sets version 6 even if a version was parsed
                        // earlier. A later Processor line overwrites an earlier one.
                        mArmArchitecture[0] = Integer.parseInt(digit);
                    }while(true);
                }finally{
                    bufferedReader.close();
                    reader.close();
                    inputStream.close();
                    // Falls back to 6 when no Processor line produced a version.
                    if((Integer)mArmArchitecture[0]==-1){
                        Log.i(TAG,"finally");
                        mArmArchitecture[0] = 6;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mArmArchitecture[0] = 6;
            }
            return mArmArchitecture;
        }
    }
    
    /**
     * 获取可用的剩余空间
     * 
     * @return memory can be used
     */
    public static long getAvailaleSize(String strPath) {
        // Returns -1 for a missing path; otherwise free blocks times block size, for example 1000
        // blocks of 4096 bytes give 4096000.
        File file = new File(strPath);
        if (!file.exists()) {
            return -1;
        }
        StatFs stat = new StatFs(file.getPath());
        // 获取block的SIZE
        long blockSize = stat.getBlockSize();

        // 可使用的Block的数量
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Measures the root chosen at class load instead of a given path.
     */
    public long getAvailaleSize() {
        File file = new File(mSDCard_very_Path);
        if (!file.exists()) {
            return -1;
        }
        StatFs stat = new StatFs(file.getPath());
        // 获取block的SIZE
        long blockSize = stat.getBlockSize();
        // 可使用的Block的数量
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static String getExternalStoragePath() {
        // Reads the mounted state on each call, so the answer can differ from the root chosen at
        // class load.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {// android
                                                                                                 // 自定义的sd的路径，可能不对，因为某些android会读不到sd
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return mSDCard_very_Path;
        }
    }

    public static String LoadAllSdVolumePath() {
        // "/" is the default and also the last list entry, so the result is never null.
        mSDCard_very_Path = "/";
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {// android
                                                                                                  // 自定义的sd的路径，可能不对，因为某些android会读不到sd
            for (int i = 0; i < s_sdCard_may_Path.length; i++) {
                File file = new File(s_sdCard_may_Path[i]);
                if (file != null && file.exists()) {
                    mSDCard_very_Path = s_sdCard_may_Path[i];
                    break;
                }
            }
        } else {
            mSDCard_very_Path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return mSDCard_very_Path;
    }

    /**
     * 判断是否为平板
     * 
     * @param context
     * @return
     */
    public static boolean getIsTab(Activity context) {
        // 取得窗口属性
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i(TAG, "density:" + dm.density);
        Log.i(TAG, "densityDpi:" + dm.densityDpi);
        Log.i(TAG, "heightPixels:" + dm.heightPixels);
        Log.i(TAG, "scaledDensity:" + dm.scaledDensity);
        Log.i(TAG, "widthPixels:" + dm.widthPixels);
        Log.i(TAG, "xdpi:" + dm.xdpi);
        Log.i(TAG, "ydpi:" + dm.ydpi);
        // The shorter side becomes the height and the longer the width in either orientation; when
        // the sides are equal, the first assignment stands.
        int heightPx = dm.widthPixels;
        int widthPx = dm.heightPixels;
        if (dm.widthPixels > dm.heightPixels) {
            heightPx = dm.heightPixels;
            widthPx = dm.widthPixels;
        }
        if (dm.widthPixels < dm.heightPixels) {
            heightPx = dm.widthPixels;
            widthPx = dm.heightPixels;
        }
        // Pixels become dp as px * 160 / densityDpi; for example, 1200 x 1920 px at 240 dpi is 800
        // x 1280 dp, which passes the 720 x 960 test.
        int heightDp = heightPx * 160 / dm.densityDpi;
        int widthDp = widthPx * 160 / dm.densityDpi;
        Log.i(TAG, "heightDp:" + heightDp + "widthDp:" + widthDp);
        if (heightDp >= 720 && widthDp >= 960) return true;
        return false;
    }

    public static int getSDKVersionCode() {
        int sdkVer = Build.VERSION.SDK_INT;
        Log.i(TAG, "sdkver" + sdkVer);
        return sdkVer;
    }

    public static int getWindowSize(Activity context) {

        // 取得窗口属性
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 窗口的宽度
        int screenWidth = dm.widthPixels;

        // 窗口高度
        int screenHeight = dm.heightPixels;

        // Only the longer side is used; for example, 1080 x 1920 px at 480 dpi gives 160 * 1920 /
        // 480 = 640.
        if (screenHeight > screenWidth) {
            screenWidth = screenHeight;
        }

        int densityDpi = dm.densityDpi;
        Log.i(TAG, "densityDpi:" + densityDpi);
        Log.i(TAG, "heightPixels:" + dm.heightPixels);
        int result = 160 * screenWidth / densityDpi;
        return result;
    }

    /** support arch*/
    public static final Object[][] SUPPORT_ARCH={
        {6,""},{7,""},{7,"neon"},
    };
    
    /** 判断是否支持当前的arm架构 */
    public static boolean isSupportArmArchitecture(){
        // The stored flag is only ever set to true here, so once a match is recorded, later calls
        // skip the cpuinfo check.
        if(PlayerApplication.mSettings.getBoolean("isSupportArch", false)==false){
            final Object[] currentArch = SystemUtility.getArmArchitecture();
            for(Object[] arch : SUPPORT_ARCH){
                // Version and NEON flag must both match one row; version 7 with NEON matches {7,
                // "neon"}, while version 8 matches no row.
                if(arch[0].equals(currentArch[0]) && arch[1].equals(currentArch[1])){
                    PlayerApplication.mSettings.edit().putBoolean("isSupportArch", true).commit();
                    return true;
                }
            }
            return false;
        }else{
            return true;
        }
    }
    
}
