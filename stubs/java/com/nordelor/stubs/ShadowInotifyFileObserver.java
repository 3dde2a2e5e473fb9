// Stands in for the kernel's inotify behind android.os.FileObserver (the library's storage watcher,
// SDCardListener, keeps one per folder). Robolectric's own shadow opens a host watch service (an
// inotify instance) as each observer is made and never closes it; a host allows 128 per user, so a
// few library runs in one JVM use them all up. Here an observer holds a watch service only while it
// watches: startWatching opens it on the observer's folders (or a file's folder) and a thread hands
// created, deleted and modified entries to onEvent, a folder's with the kernel's IN_ISDIR flag;
// stopWatching closes it.
package com.nordelor.stubs;

import android.os.FileObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(FileObserver.class)
public class ShadowInotifyFileObserver {
	static final int IN_ISDIR = 0x40000000;

	@RealObject
	FileObserver observer;

	private WatchService service;
	// Watched folder -> the one file watched in it, or null for the whole folder.
	private final Map<Path, String> watched = new HashMap<Path, String>();

	@Implementation
	protected synchronized void startWatching() {
		if (service != null) {
			return;
		}
		List<File> files = ReflectionHelpers.getField(observer, "mFiles");
		try {
			service = FileSystems.getDefault().newWatchService();
			for (File f : files) {
				boolean folder = f.isDirectory();
				Path dir = (folder ? f : f.getAbsoluteFile().getParentFile()).toPath();
				if (dir.toFile().isDirectory()) {
					dir.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
							StandardWatchEventKinds.ENTRY_MODIFY);
					watched.put(dir, folder ? null : f.getName());
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		final WatchService ws = service;
		Thread t = new Thread(() -> dispatch(ws), "FileObserver");
		t.setDaemon(true);
		t.start();
	}

	@Implementation
	protected synchronized void stopWatching() {
		if (service != null) {
			try {
				service.close();
			} catch (IOException e) {
				// closed as far as it goes
			}
			service = null;
			watched.clear();
		}
	}

	private void dispatch(WatchService ws) {
		int mask = ReflectionHelpers.getField(observer, "mMask");
		try {
			while (true) {
				WatchKey key = ws.take();
				Path dir = (Path) key.watchable();
				String only;
				synchronized (this) {
					only = watched.get(dir);
				}
				for (WatchEvent<?> e : key.pollEvents()) {
					if (!(e.context() instanceof Path)) {
						continue; // overflow
					}
					String name = e.context().toString();
					if (only != null && !only.equals(name)) {
						continue;
					}
					int event = e.kind() == StandardWatchEventKinds.ENTRY_CREATE ? FileObserver.CREATE
							: e.kind() == StandardWatchEventKinds.ENTRY_DELETE ? FileObserver.DELETE : FileObserver.MODIFY;
					if ((event & mask) == 0) {
						continue;
					}
					if (event != FileObserver.DELETE && dir.resolve(name).toFile().isDirectory()) {
						event |= IN_ISDIR;
					}
					observer.onEvent(event, only != null ? null : name);
				}
				key.reset();
			}
		} catch (ClosedWatchServiceException | InterruptedException e) {
			// stopped watching
		}
	}
}
