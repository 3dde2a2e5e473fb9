package com.nordelor.player.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.nordelor.player.PlayerHost;
import com.nordelor.player.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyric engine of the audio mode. setStrLRCPath loads the LRC file of a song, refreshLRC finds the
 * line at the current play position and hands the highlighted text to the HandlerService, whose
 * handlers change the lyric view on the UI thread.
 */
public class LrcService {

	private static final String TAG = "LrcService";

	/** [mm:ss], [mm:ss.xx] or [mm:ss:xx] */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
	private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*\\]", Pattern.CASE_INSENSITIVE);

	private static final int HIGHLIGHT_COLOR = 0xff3f86f5;

	Context mContext;
	PlayerHost mMusicPlayer;

	private final List<LrcLine> lines = new ArrayList<LrcLine>();
	private CharSequence strLRC = "";
	private volatile boolean canRefreshLRC = false;
	private int lastIndex = -1;

	public LrcService(Context context, PlayerHost host) {
		mContext = context;
		mMusicPlayer = host;
	}

	/**
	 * map holds "MusicPath", "Title", "Artist" and "LrcPath". Without a usable lyric the song
	 * information is shown instead and refreshLRC does nothing.
	 */
	public void setStrLRCPath(Map map, MusicInfor music) {
		List<LrcLine> parsed = new ArrayList<LrcLine>();
		String lrcPath = (String) map.get("LrcPath");
		if (lrcPath != null) {
			File file = new File(lrcPath);
			if (file.isFile()) {
				try {
					parsed = parse(readText(file));
				} catch (IOException e) {
					Log.w(TAG, "read " + lrcPath + ": " + e.getMessage());
				}
			}
		}
		if (parsed.isEmpty() && music != null && music.getLyric() != null) {
			parsed = parse(music.getLyric());
		}

		synchronized (this) {
			lines.clear();
			lines.addAll(parsed);
			lastIndex = -1;
			if (lines.isEmpty()) {
				StringBuilder info = new StringBuilder();
				if (music != null) {
					info.append(music.toString(mContext));
				} else if (map.get("Title") != null) {
					info.append(map.get("Title")).append("\n\n");
				}
				info.append(mContext.getString(R.string.text_no_found_lyric));
				strLRC = info.toString();
				canRefreshLRC = false;
			} else {
				strLRC = buildText(-1);
				canRefreshLRC = true;
			}
		}

		HandlerService handlerService = mMusicPlayer.getHandlerService();
		if (handlerService != null) {
			handlerService.getHdlLoadLRC().sendEmptyMessage(0);
		}
	}

	/**
	 * Called about every 250 ms from a refresh thread. A message goes to the sync handler only
	 * when the current line changes: what is the lyric view's new top margin, obj the text and
	 * arg2 the line index.
	 */
	public void refreshLRC() {
		if (!canRefreshLRC) {
			return;
		}
		HandlerService handlerService = mMusicPlayer.getHandlerService();
		if (handlerService == null) {
			return;
		}
		int position = mMusicPlayer.getCurrentIndex();
		SpannableStringBuilder text;
		int index;
		synchronized (this) {
			index = findLine(position);
			if (index == lastIndex) {
				return;
			}
			lastIndex = index;
			text = buildText(index);
		}

		int top = (mMusicPlayer.getMode() == Configuration.ORIENTATION_LANDSCAPE) ? 95 : 275;
		TextView view = mMusicPlayer.getTitleView();
		int lineHeight = (view != null) ? view.getLineHeight() : 0;
		if (index > 0) {
			top -= index * lineHeight;
		}
		Message msg = handlerService.getHdlLRCSync().obtainMessage(top, 0, index, text);
		msg.sendToTarget();
	}

	/**
	 * After a seek the next refresh sends the line again.
	 */
	public synchronized void resetParameter() {
		lastIndex = Integer.MIN_VALUE;
	}

	public boolean isCanRefreshLRC() {
		return canRefreshLRC;
	}

	public synchronized CharSequence getStrLRC() {
		return strLRC;
	}

	/** Last line that starts at or before position, -1 before the first one. */
	private int findLine(int position) {
		int index = -1;
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).time <= position) {
				index = i;
			} else {
				break;
			}
		}
		return index;
	}

	private SpannableStringBuilder buildText(int highlight) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0) {
				builder.append('\n');
			}
			int start = builder.length();
			builder.append(lines.get(i).text);
			if (i == highlight) {
				builder.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	/**
	 * A line may carry several time tags; lines without one (title, artist tags) are skipped. The
	 * [offset:ms] tag moves every line earlier by that many milliseconds.
	 */
	static List<LrcLine> parse(String content) {
		List<LrcLine> result = new ArrayList<LrcLine>();
		if (content == null) {
			return result;
		}
		int offset = 0;
		Matcher om = OFFSET_TAG.matcher(content);
		if (om.find()) {
			offset = Integer.parseInt(om.group(1).replace("+", ""));
		}
		String[] rows = content.split("\r\n|\r|\n");
		for (String row : rows) {
			String line = row.trim();
			Matcher m = TIME_TAG.matcher(line);
			List<Integer> times = new ArrayList<Integer>();
			int end = 0;
			while (m.find() && m.start() == end) {
				int minutes = Integer.parseInt(m.group(1));
				int seconds = Integer.parseInt(m.group(2));
				int millis = 0;
				String fraction = m.group(3);
				if (fraction != null) {
					millis = Integer.parseInt(fraction);
					if (fraction.length() == 1) {
						millis *= 100;
					} else if (fraction.length() == 2) {
						millis *= 10;
					}
				}
				times.add((minutes * 60 + seconds) * 1000 + millis - offset);
				end = m.end();
			}
			if (times.isEmpty()) {
				continue;
			}
			String text = line.substring(end).trim();
			for (Integer time : times) {
				result.add(new LrcLine(time, text));
			}
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * UTF-8 and UTF-16 with a byte order mark, plain UTF-8, or else GBK.
	 */
	private static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] data = out.toByteArray();
		if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
			return new String(data, 3, data.length - 3, "UTF-8");
		}
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
			return new String(data, 2, data.length - 2, "UTF-16LE");
		}
		if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
			return new String(data, 2, data.length - 2, "UTF-16BE");
		}
		try {
			return Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			return new String(data, "GBK");
		}
	}

	static final class LrcLine implements Comparable<LrcLine> {
		final int time;
		final String text;

		LrcLine(int time, String text) {
			this.time = time;
			this.text = text;
		}

		@Override
		public int compareTo(LrcLine other) {
			return time < other.time ? -1 : (time == other.time ? 0 : 1);
		}
	}
}
