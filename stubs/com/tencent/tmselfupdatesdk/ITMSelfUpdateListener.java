// Stand-in for the app-store self-update SDK's listener (an app-store service: plain stand-in).
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public interface ITMSelfUpdateListener {
	void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info);

	void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

	void onDownloadAppStateChanged(int state, int errorCode, String errorMsg);
}
