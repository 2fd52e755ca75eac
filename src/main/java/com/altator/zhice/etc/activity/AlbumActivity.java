/*
 * Builds a custom-title window, initialises the shared image loader, then wires each of three tab
 * buttons to swap its own fragment into the container. Each fragment is created once per onCreate,
 * and the same instance is reused whenever its tab is clicked again.
 */
package com.altator.zhice.etc.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.altator.zhice.R;
import com.altator.zhice.etc.fragment.ImageList1Fragment;
import com.altator.zhice.etc.fragment.ImageList2Fragment;
import com.altator.zhice.etc.fragment.ImageList3Fragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The album: photos, videos and the third kind of media, one tab each.
 */
public class AlbumActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and its layout is
		// applied with setFeatureInt only after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_top);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		findViewById(R.id.imgBtnFinish).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvTitle)).setText("相册");

		// Initialised with defaults before any fragment is put in the container, so the loader is
		// ready whenever a tab first shows.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		Fragment photos = new ImageList1Fragment();
		tab(R.id.tab_1, photos);
		tab(R.id.tab_2, new ImageList2Fragment());
		tab(R.id.tab_3, new ImageList3Fragment());
		// Only on first creation. After a recreation the FragmentManager restores the fragment the
		// container held, so the photos tab is not forced back in.
		if (savedInstanceState == null) {
			show(photos);
		}
	}

	/**
	 * The listener captures this fragment instance, so repeated clicks put the same object back
	 * rather than a new one.
	 */
	private void tab(int buttonId, final Fragment fragment) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(fragment);
			}
		});
	}

	/**
	 * replace removes whatever fragment is in the container and adds this one. No back-stack entry
	 * is added, so Back leaves the activity instead of returning to the previous tab.
	 */
	private void show(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
