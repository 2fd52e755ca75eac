// Stand-in for the app-store self-update SDK's update info (an app-store service: plain stand-in).
package com.tencent.tmselfupdatesdk.model;

public class TMSelfUpdateUpdateInfo {
	public int versioncode;
	private final String updateDownloadUrl;

	public TMSelfUpdateUpdateInfo(int versioncode, String updateDownloadUrl) {
		this.versioncode = versioncode;
		this.updateDownloadUrl = updateDownloadUrl;
	}

	public String getUpdateDownloadUrl() {
		return updateDownloadUrl;
	}
}
