// Stand-in for the app-store self-update SDK's store-app download listener (plain stand-in).
package com.tencent.tmselfupdatesdk;

public interface YYBDownloadListener {
	void onDownloadYYBStateChanged(String pkgName, int state, int errorCode, String errorMsg);

	void onDownloadYYBProgressChanged(String pkgName, long receiveDataLen, long totalDataLen);

	void onCheckDownloadYYBState(String pkgName, int state, long receiveDataLen, long totalDataLen);
}
