/*
 * Run it with execute(bitmap). doInBackground writes only the first bitmap into the app's external
 * Pictures directory and returns a message. onPostExecute then runs on the main thread, turns off
 * the image view's drawing cache and shows that message as a toast. A file with the same name is
 * overwritten.
 */
package com.altator.zhice.etc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.ab.util.AbToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a photo as a JPEG file under the given name, off the main thread, then says where it went.
 */
public class SaveImageUtils extends AsyncTask<Bitmap, Void, String> {
	private final Context context;
	private final ImageView imageView;
	private final String name;

	public SaveImageUtils(Context context, ImageView imageView, String name) {
		this.context = context;
		this.imageView = imageView;
		this.name = name;
	}

	@Override
	protected String doInBackground(Bitmap... bitmaps) {
		// An app-specific directory, so no storage permission is needed on API 19 and later.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, name + ".jpg");
		try {
			// Creates the directory if it is missing; when it already exists this does nothing.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting.
			bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return "照片已保存到" + file.getAbsolutePath();
		} catch (IOException e) {
			// A failed write still returns a message, so the toast always appears.
			return "照片保存失败：" + e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs whether the save worked or not.
		imageView.setDrawingCacheEnabled(false);
		AbToastUtil.showToast(context, result);
	}
}
