/*
 * Decides which files a media listing shows: null and hidden entries are rejected, folders pass
 * only without a ".nomedia" entry, and other files need a video, audio or seed extension plus
 * nonzero length. Passing true to the constructor routes files through isAudioAndSeed, which tests
 * only the video and seed patterns.
 */
package com.nordelor.player.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class MediaFilter implements FileFilter {
    public static final String TAG = "MediaFilter";
    /**
     * The checks below compare only against AUDIO_FILE_SIZE, so any length above zero passes and
     * an empty file is rejected.
     */
    public static final long AUDIO_FILE_SIZE = 0;
    public static final long VIDEO_FILE_SIZE = 0;
    /**
     * Each pattern wraps an extension alternation as "\.(...)$", so only the name's ending counts,
     * after lowercasing.
     */
    public static final String regexpVideo = "\\.(" + FileUtility.getVideoFileType() + ")$";
    public static final String regexpAudio = "\\.(" + FileUtility.getAudioFileType() + ")$";
    public static final String regexpSeed = "\\.(" + FileUtility.getSeedFileType() + ")$";
    private boolean mOnlyVideoAndSeed = false;

    public MediaFilter(boolean OnlyVideoAndSeed) {
        mOnlyVideoAndSeed = OnlyVideoAndSeed;
    }

    public MediaFilter() {
    }

    @Override
    public boolean accept(File file) {
        if (file == null || file.isHidden()) {
            return false;
        }
        // Directories skip the extension and size checks entirely.
        if (file.isDirectory()) {
            return isFolder(file);
        } else if (mOnlyVideoAndSeed) {
            return isAudioAndSeed(file);
        }
        return isMedia(file);
    }

    public boolean isAudioAndSeed(File file) {
        // The first matching pattern decides, so an earlier match stops the later patterns from
        // being tried.
        if (Pattern.compile(regexpVideo).matcher(file.getName().toLowerCase()).find()) {
            if (file.length() > AUDIO_FILE_SIZE) {
                return true;
            }
        } else if (Pattern.compile(regexpSeed).matcher(file.getName().toLowerCase()).find()) {
            if (file.length() > AUDIO_FILE_SIZE) {
                return true;
            }
        }
        return false;
    }

    // A folder is accepted only if it holds no ".nomedia" marker file
    boolean isFolder(File file) {
        String[] flist = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename != null && filename.toLowerCase().endsWith(".nomedia")) {
                    return true;
                }
                return false;
            }});
        // A null result, when the folder cannot be listed, is treated like having no marker and
        // the folder is accepted.
        if (flist == null || flist.length == 0) {
            return true;
        }
        return false;
    }

    public boolean isMedia(File file) {
        if (Pattern.compile(regexpVideo).matcher(file.getName().toLowerCase()).find()) {
            if (file.length() > AUDIO_FILE_SIZE) {
                return true;
            }
        } else if (Pattern.compile(regexpAudio).matcher(file.getName().toLowerCase()).find()) {
            if (file.length() > AUDIO_FILE_SIZE) {
                return true;
            }
        } else if (Pattern.compile(regexpSeed).matcher(file.getName().toLowerCase()).find()) {
            if (file.length() > AUDIO_FILE_SIZE) {
                return true;
            }
        }
        return false;
    }
}
