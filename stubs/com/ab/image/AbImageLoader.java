// Stand-in for the AndBase framework's AbImageLoader (not served): hands on to Universal Image Loader.
package com.ab.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AbImageLoader {
	private static AbImageLoader instance;

	public static synchronized AbImageLoader getInstance(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		if (instance == null) instance = new AbImageLoader();
		return instance;
	}

	public void display(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view);
	}
}
