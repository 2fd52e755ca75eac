// Stand-in for the AndBase framework's AbTask (not served): get() on a background thread, then
// update() on the main thread.
package com.ab.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbTask {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static AbTask newInstance() {
		return new AbTask();
	}

	public void execute(final AbTaskItem item) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				item.listener.get();
				mainHandler.post(new Runnable() {
					public void run() { item.listener.update(); }
				});
			}
		});
	}
}
