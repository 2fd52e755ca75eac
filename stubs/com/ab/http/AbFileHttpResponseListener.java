// Stand-in for the AndBase framework's AbFileHttpResponseListener (not served): a download's callbacks.
package com.ab.http;

import java.io.File;

public class AbFileHttpResponseListener {
	public void onStart() {
	}

	public void onProgress(long bytesWritten, long totalSize) {
	}

	public void onSuccess(int statusCode, File file) {
	}

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}
