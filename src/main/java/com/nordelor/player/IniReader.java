/*
 * Reads a UTF-8 INI-style file into an insertion-ordered map from section name to Properties.
 * loadFile streams lines through parseLine, which tracks the current section between calls, and
 * getValue looks a key up within one section. Only the first loadFile call reads anything, and
 * getValue returns null for every lookup until loadFile has been called.
 */
package com.nordelor.player;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

public class IniReader {
    /**
     * Keeps sections in the order they first appear; a repeated header keeps its original position
     * but gets a fresh Properties, dropping the keys read under it before.
     */
    protected HashMap sections = new LinkedHashMap();
    private String currentSection;
    private Properties currentProperties;
    private String filePath = null;

    public IniReader() {
    }

    // Loads the file only once; returns the number of lines read.
    public int loadFile(String path) {
        int lineCount = 0;
        // filePath is set before reading, so a failed load is not retried and getValue sees only
        // the sections parsed before the error.
        if (filePath == null) {
            filePath = path;
            BufferedReader bufferedreader = null;
            try {
                bufferedreader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(path), "UTF-8"));
                do {
                    String line = bufferedreader.readLine();
                    if (line == null)
                        break;
                    lineCount++;
                    parseLine(line);
                } while (true);
                bufferedreader.close();
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("EncryptBox", "INIReader: read error.");
            } finally {
                if (bufferedreader != null) {
                    try {
                        bufferedreader.close();
                    } catch (Exception closeException) {
                    }
                }
            }
        }
        return lineCount;
    }

    protected void parseLine(String line) {
        line = line.trim();
        if (line.matches("\\[.*\\]")) {
            currentSection = line.replaceFirst("\\[(.*)\\]", "$1");
            currentProperties = new Properties();
            sections.put(currentSection, currentProperties);
        } else if (line.matches(".*=.*") && currentProperties != null) {
            int equals = line.indexOf('=');
            String key = line.substring(0, equals);
            String value = line.substring(equals + 1);
            currentProperties.setProperty(key, value);
        }
    }

    public String getValue(String section, String key) {
        if (filePath == null)
            return null;
        Properties properties = (Properties) sections.get(section);
        if (properties == null)
            return null;
        else
            return properties.getProperty(key);
    }
}
