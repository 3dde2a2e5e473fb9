package com.nordelor.nscreen.core.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Small HTTP server that serves the files of one folder (GET and HEAD, with byte ranges so a
 * remote player can seek). One server runs at a time: startServer replaces it, stopServer ends it.
 */
public class NanoHTTPD
{
	private static final String TAG = "NanoHTTPD";
	private static NanoHTTPD instance = null;

	private final ServerSocket serverSocket;
	private final Set<Socket> clients = new HashSet<Socket>();
	private volatile File documentDir;

	private NanoHTTPD(int port, File rootDir) throws IOException
	{
		documentDir = rootDir;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		try
		{
			serverSocket.bind(new InetSocketAddress(port));
		}
		catch (IOException e)
		{
			serverSocket.close();
			throw e;
		}
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				acceptLoop();
			}
		}, "NanoHTTPD-" + port);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Throws IOException when the port cannot be bound; a server already running on another port stays then.
	 */
	public static synchronized NanoHTTPD startServer(int port, File rootDir) throws IOException
	{
		if (instance != null && instance.getPort() == port)
		{
			instance.stop();
			instance = null;
		}
		NanoHTTPD server = new NanoHTTPD(port, rootDir);
		if (instance != null)
			instance.stop();
		instance = server;
		Log.i(TAG, "serving " + rootDir + " on port " + port);
		return server;
	}

	public static synchronized void stopServer()
	{
		if (instance != null)
		{
			instance.stop();
			instance = null;
		}
	}

	public static synchronized NanoHTTPD getInstance()
	{
		return instance;
	}

	public String getDocumentDir()
	{
		return documentDir.getPath();
	}

	public void setDocumentDir(String dir)
	{
		setDocumentDir(new File(dir));
	}

	public void setDocumentDir(File dir)
	{
		documentDir = dir;
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	private void stop()
	{
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		synchronized (clients)
		{
			for (Socket socket : clients)
				closeQuietly(socket);
			clients.clear();
		}
	}

	private void acceptLoop()
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				final Socket socket = serverSocket.accept();
				synchronized (clients)
				{
					clients.add(socket);
				}
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							serve(socket);
						}
						catch (IOException e)
						{
							// the client went away
						}
						finally
						{
							synchronized (clients)
							{
								clients.remove(socket);
							}
							closeQuietly(socket);
						}
					}
				}, "NanoHTTPD-client");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				if (!serverSocket.isClosed())
					Log.e(TAG, "accept failed", e);
			}
		}
	}

	private void serve(Socket socket) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		OutputStream out = socket.getOutputStream();
		String requestLine = in.readLine();
		if (requestLine == null)
			return;
		String range = null;
		String line;
		while ((line = in.readLine()) != null && line.length() > 0)
		{
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range"))
				range = line.substring(colon + 1).trim();
		}

		String[] parts = requestLine.split(" ");
		if (parts.length < 2)
		{
			sendError(out, "400 Bad Request");
			return;
		}
		boolean head = parts[0].equals("HEAD");
		if (!head && !parts[0].equals("GET"))
		{
			sendError(out, "501 Not Implemented");
			return;
		}
		String uri = parts[1];
		int query = uri.indexOf('?');
		if (query >= 0)
			uri = uri.substring(0, query);

		File root = documentDir.getCanonicalFile();
		File file = new File(root, decodePercent(uri)).getCanonicalFile();
		String rootPath = root.getPath().endsWith(File.separator) ? root.getPath() : root.getPath() + File.separator;
		if (!file.getPath().startsWith(rootPath))
		{
			sendError(out, "403 Forbidden");
			return;
		}
		if (!file.isFile() || !file.canRead())
		{
			sendError(out, "404 Not Found");
			return;
		}

		long length = file.length();
		long start = 0;
		long end = length - 1;
		String status = "200 OK";
		if (range != null && range.startsWith("bytes="))
		{
			String spec = range.substring(6);
			int comma = spec.indexOf(',');
			if (comma >= 0)
				spec = spec.substring(0, comma);
			int dash = spec.indexOf('-');
			try
			{
				String from = spec.substring(0, dash).trim();
				String to = spec.substring(dash + 1).trim();
				if (from.length() == 0)
				{
					start = Math.max(0, length - Long.parseLong(to));
				}
				else
				{
					start = Long.parseLong(from);
					if (to.length() > 0)
						end = Math.min(end, Long.parseLong(to));
				}
			}
			catch (RuntimeException e)
			{
				start = 0;
				end = length - 1;
			}
			if (start >= length || start > end)
			{
				out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
						+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				out.flush();
				return;
			}
			status = "206 Partial Content";
		}

		long count = end - start + 1;
		StringBuilder header = new StringBuilder();
		header.append("HTTP/1.1 ").append(status).append("\r\n");
		header.append("Content-Type: ").append(mimeType(file.getName())).append("\r\n");
		header.append("Content-Length: ").append(count).append("\r\n");
		if (status.startsWith("206"))
			header.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length)
					.append("\r\n");
		header.append("Accept-Ranges: bytes\r\n");
		header.append("Connection: close\r\n\r\n");
		out.write(header.toString().getBytes("ISO-8859-1"));
		if (!head)
		{
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try
			{
				raf.seek(start);
				byte[] buf = new byte[64 * 1024];
				while (count > 0)
				{
					int read = raf.read(buf, 0, (int) Math.min(buf.length, count));
					if (read < 0)
						break;
					out.write(buf, 0, read);
					count -= read;
				}
			}
			finally
			{
				raf.close();
			}
		}
		out.flush();
	}

	private static void sendError(OutputStream out, String status) throws IOException
	{
		byte[] body = status.getBytes("ISO-8859-1");
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	/**
	 * Decodes %XX sequences as UTF-8; '+' stays as it is, since it is a plain character in a path.
	 */
	private static String decodePercent(String path) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < path.length(); i++)
		{
			char c = path.charAt(i);
			int value = c == '%' && i + 2 < path.length() ? hexValue(path.substring(i + 1, i + 3)) : -1;
			if (value >= 0)
			{
				bytes.write(value);
				i += 2;
			}
			else
			{
				byte[] b = String.valueOf(c).getBytes("UTF-8");
				bytes.write(b, 0, b.length);
			}
		}
		return new String(bytes.toByteArray(), "UTF-8");
	}

	private static int hexValue(String hex)
	{
		int high = Character.digit(hex.charAt(0), 16);
		int low = Character.digit(hex.charAt(1), 16);
		return high < 0 || low < 0 ? -1 : high * 16 + low;
	}

	private static String mimeType(String name)
	{
		String ext = "";
		int dot = name.lastIndexOf('.');
		if (dot >= 0)
			ext = name.substring(dot + 1).toLowerCase(Locale.US);
		if (ext.equals("mp4") || ext.equals("m4v"))
			return "video/mp4";
		if (ext.equals("3gp"))
			return "video/3gpp";
		if (ext.equals("mkv"))
			return "video/x-matroska";
		if (ext.equals("avi"))
			return "video/x-msvideo";
		if (ext.equals("flv"))
			return "video/x-flv";
		if (ext.equals("wmv"))
			return "video/x-ms-wmv";
		if (ext.equals("mov"))
			return "video/quicktime";
		if (ext.equals("ts"))
			return "video/mp2t";
		if (ext.equals("rmvb") || ext.equals("rm"))
			return "application/vnd.rn-realmedia-vbr";
		if (ext.equals("mp3"))
			return "audio/mpeg";
		if (ext.equals("jpg") || ext.equals("jpeg"))
			return "image/jpeg";
		if (ext.equals("png"))
			return "image/png";
		if (ext.equals("apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void closeQuietly(Socket socket)
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// already closed
		}
	}
}
