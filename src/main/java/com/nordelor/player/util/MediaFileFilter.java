/*
 * Accepts a directory entry when it is a folder or when its lowercased name ends in one of the
 * extensions from FileUtility.getAllFileType(), so listings keep subfolders plus media files.
 */
package com.nordelor.player.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class MediaFileFilter implements FilenameFilter{
    private static final String TAG = "MediaFileFilter";

    public static final String regexp = "\\.("+FileUtility.getAllFileType()+")$";

    @Override
    public boolean accept(File dir, String filename) {
        return isFolder(new File(dir.getPath() + "/" +  filename)) || isMedia(filename);
    }

    public boolean isFolder(File file) {
        return file.isDirectory();
    }

    public boolean isMedia(String name) {
        return Pattern.compile(regexp).matcher(name.toLowerCase()).find();
    }
}
