package com.nordelor.nscreen.core;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PeerAPKInstaller
  implements Runnable
{
  private static final String TAG = "PeerHttpExecutor";
  private static boolean busyFlag;
  private static PeerAPKInstaller instance = null;
  private Context context = null;
  private int state;
  private String url;

  static
  {
    busyFlag = false;
  }

  private PeerAPKInstaller(Context context)
  {
    this.state = 0;
    this.context = context;
  }

  public static PeerAPKInstaller getInstance(Context context)
  {
    if (instance == null)
      instance = new PeerAPKInstaller(context);
    return instance;
  }

  public int getProgress()
  {
    return this.state;
  }

  public int install(String url)
  {
    int result;
    if (busyFlag)
    {
      this.state = -2;
      result = this.state;
    }
    else
    {
      this.url = url;
      new Thread(this).start();
      result = 0;
    }
    return result;
  }

  public void run()
  {
    busyFlag = true;
    this.state = 0;
    String filePath;
    int contentLength;
    byte[] buffer;
    BufferedInputStream input;
    try
    {
      URLConnection connection = new URL(this.url).openConnection();
      connection.setConnectTimeout(60000);
      connection.setReadTimeout(60000);
      connection.connect();
      filePath = "/sdcard/" + this.url.substring(this.url.lastIndexOf('/'));
      contentLength = connection.getContentLength();
      Log.d("PeerHttpExecutor", "HTTP header/ContentLength:" + contentLength);
      buffer = new byte[2048];
      String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
      File dir = new File(dirPath);
      if (!dir.exists())
        Log.d("PeerHttpExecutor", "Create directory " + dirPath + " return " + dir.mkdirs());
      File file = new File(filePath);
      if (!file.exists())
        file.createNewFile();
      input = new BufferedInputStream(connection.getInputStream());
    }
    catch (Exception e)
    {
      this.state = -1;
      busyFlag = false;
      return;
    }
    try
    {
      FileOutputStream output = new FileOutputStream(filePath);
      int total = 0;
      while (true)
      {
        int read = input.read(buffer);
        if (read == -1)
        {
          output.flush();
          output.close();
          input.close();
          break;
        }
        output.write(buffer, 0, read);
        total += read;
        // 100 is reported only once the APK has been handed to the installer
        int progress = (int)(100.0F * total / contentLength);
        if (progress >= 100)
          progress = 99;
        this.state = progress;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.e("PeerHttpExecutor", "download: error!");
      this.state = -1;
      busyFlag = false;
      return;
    }
    Log.d("PeerHttpExecutor", "download APK finished!");
    Log.d("PeerHttpExecutor", "installing APK...");
    if (PeerTools.installApk(this.context, filePath))
      this.state = 100;
    else
      this.state = -1;
    busyFlag = false;
  }
}
