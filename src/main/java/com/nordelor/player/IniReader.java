package com.nordelor.player;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

public class IniReader {
    protected HashMap sections = new LinkedHashMap();
    private String currentSection;
    private Properties currentProperties;
    private String filePath = null;

    public IniReader() {
    }

    // Loads the file only once; returns the number of lines read.
    public int loadFile(String s) {
        int i = 0;
        if (filePath == null) {
            filePath = s;
            BufferedReader bufferedreader = null;
            try {
                bufferedreader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(s), "UTF-8"));
                do {
                    String s1 = bufferedreader.readLine();
                    if (s1 == null)
                        break;
                    i++;
                    parseLine(s1);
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
        return i;
    }

    protected void parseLine(String s) {
        s = s.trim();
        if (s.matches("\\[.*\\]")) {
            currentSection = s.replaceFirst("\\[(.*)\\]", "$1");
            currentProperties = new Properties();
            sections.put(currentSection, currentProperties);
        } else if (s.matches(".*=.*") && currentProperties != null) {
            int j = s.indexOf('=');
            String s2 = s.substring(0, j);
            String s3 = s.substring(j + 1);
            currentProperties.setProperty(s2, s3);
        }
    }

    public String getValue(String s, String s1) {
        if (filePath == null)
            return null;
        Properties properties = (Properties) sections.get(s);
        if (properties == null)
            return null;
        else
            return properties.getProperty(s1);
    }
}
