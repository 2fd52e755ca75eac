// Stand-in for the app-store self-update SDK (an app-store service that can't be had here): it
// reports no newer version. Only a test's own call to offerUpdate makes it offer one.
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public class TMSelfUpdateManager {
	private static final TMSelfUpdateManager INSTANCE = new TMSelfUpdateManager();

	private ITMSelfUpdateListener listener;
	private TMSelfUpdateUpdateInfo offered;

	public static TMSelfUpdateManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appId, ITMSelfUpdateListener listener,
			YYBDownloadListener yybListener, Bundle extra) {
		this.listener = listener;
	}

	/** Answers on the main thread: version 0 (no update) unless a test offered one. */
	public void checkSelfUpdate() {
		final ITMSelfUpdateListener target = listener;
		final TMSelfUpdateUpdateInfo info = offered != null ? offered : new TMSelfUpdateUpdateInfo(0, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (target != null) target.onUpdateInfoReceived(info);
			}
		});
	}

	public void destroy() {
		listener = null;
	}

	/** For tests only: the next checks offer this version; null goes back to no update. */
	public void offerUpdate(TMSelfUpdateUpdateInfo info) {
		offered = info;
	}
}
