/*
 * Shows a pull-to-refresh list of media items of type "2" fetched page by page from a signed POST
 * request, and lets the user open or delete each item. Pulling down clears the shared imageLists
 * and reloads from index 0. Pulling up asks for the page after the index the server last returned
 * and appends it. ImageAdapter3 draws rows straight from imageLists, which mediaList fills and
 * mediaDel shrinks. Each network callback then calls notifyDataSetChanged and ends the refresh
 * spinner through FinishRefresh. While the fragment is resumed, a one-second timer redraws the
 * list.
 */
package com.altator.zhice.etc.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
import com.altator.zhice.etc.activity.ShowPhotoActivity;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;
import com.altator.zhice.model.ImageLists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 说明 图片
 */
public class ImageList3Fragment extends Fragment {

    /**
     * When true, onResume starts a pull-down refresh programmatically.
     */
    private boolean isNeedRefresh = false;
	private Activity activty;
	private MyApplication application;
	private Logger logger;
	private ImageAdapter3 imageAdapter3;

	private PullToRefreshListView listView;
	/**
	 * Holds the "index" from the last successful list response and is sent back as the start index
	 * on the next pull-up, so paging resumes where the server left off.
	 */
	private int g_indexPic = 0;		//拉列表时上一次的索引值
	/**
	 * Backing data for ImageAdapter3. Positions in this list are the adapter positions used by the
	 * row click and delete handlers.
	 */
	private ArrayList<ImageLists> imageLists = new ArrayList<ImageLists>();

	Handler timerHandler = new Handler();
	/**
	 * Reposts itself every 1000 ms, so the list is redrawn once a second from the first run until
	 * onPause removes the callback.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			imageAdapter3.notifyDataSetChanged();
			timerHandler.postDelayed(this, 1000);
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.image_list1, container, false);
		// activty and application are set before init and mediaList, because the request reads
		// application.appId and token, and its callbacks use activty for dialogs.
		activty=getActivity();
		application = (MyApplication) activty.getApplication();
		logger = LoggerFactory.getLogger(ImageList3Fragment.class);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list);

		// init must run before the first mediaList, because the response callback calls
		// imageAdapter3.notifyDataSetChanged.
		init();
		mediaList("2", "0", 0);

		return rootView;
	}

	private void init() {
		imageAdapter3 = new ImageAdapter3(getActivity());
		listView.setAdapter(imageAdapter3);
		// BOTH turns on pull-down (reload) and pull-up (next page) gestures.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Empties the rows at once so stale items vanish while the reload from index 0
				// runs. iClear 0 makes the response clear the list again before filling it.
				imageLists.clear();
				imageAdapter3.notifyDataSetChanged();
				mediaList("2", "0", 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// iClear 1 makes the response append, so the new page follows the rows already
				// shown.
				mediaList("2", String.valueOf(g_indexPic), 1);
			}
		});
	}

	@Override
	public void onResume() {
		//启动定时器
		timerHandler.postDelayed(timerRunnable, 500);

		// The timer is posted before super.onResume, first firing 500 ms later.
		super.onResume();
		if (isNeedRefresh) {
			listView.setRefreshing();
		}
	}

	@Override
	public void onPause() {
		//停止定时器
		timerHandler.removeCallbacks(timerRunnable);

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fade-in record is static and outlives this fragment, so it is cleared here; images
		// then fade in again the next time the list is built.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * Builds a signed request for one page of media. With iClear 0 the result replaces imageLists;
	 * with any other value it is appended.
	 */
	public void mediaList(String type, String index, final int iClear){
		String url = "https://iot.example:5050/iot-esb/esb/app/car/media/list";

		Map<Object,Object> paramMap = new HashMap<Object,Object>();
		paramMap.put("type", type);
		paramMap.put("index", index);
		//固定部分
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		// Every value put into paramMap is a String, which the cast in the copy loop below depends
		// on.
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());

		//获取sig
		String strSig = PublicSource.getSig(paramMap);

		//发送：参数速记
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);

		//遍历Map集合
		Set<Map.Entry<Object,Object>> set = paramMap.entrySet();
		// Copies every signed parameter next to sig. Adding or dropping a parameter here without
		// doing the same in paramMap would send values the signature does not cover.
		for(Map.Entry<Object, Object> entry:set){
			params.put((String) entry.getKey(), (String) entry.getValue());
		}

		logger.info("相册列表发送：type=" + type + "&index=" + index);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(activty);
		mAbHttpUtil.setTimeout(20000);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("相册列表返回："+content);
				try {
					JSONObject newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					// A "false" result only shows the server's error code and message, leaving the
					// current list and paging index unchanged.
					if (null == success || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(activty,R.drawable.ic_alert, "相册列表", "失败：\r\n" + errorCode+ "\r\n"+ errorMessage);
						return;
					} else if(success.equals("true")) {
						String mediasNull = newsObject.getString("medias");
						// A JSON null "medias" reads back as the string "null". The method then
						// returns before g_indexPic or the list is touched.
						if (null == mediasNull || mediasNull.equals("null")) {
							return;
						}

						// The next-page index is saved before the items are parsed.
						g_indexPic = newsObject.getInt("index");
						JSONArray mediasJsonArray = newsObject.getJSONArray("medias");
						// Only the first element of "medias" is read; its "info" array holds the
						// rows.
						JSONObject mediasJsonObject = mediasJsonArray.getJSONObject(0);

						JSONArray infoJsonArray = mediasJsonObject.getJSONArray("info");
						if (null == infoJsonArray) {
							return;
						}

						if(iClear == 0){
							imageLists.clear();							
						}
						for (int i=0; i<infoJsonArray.length(); i++) {
							JSONObject jo = infoJsonArray.getJSONObject(i);
							long id = jo.getLong("id");
							String month = jo.getString("month");
							String day = jo.getString("day");
							String hours = jo.getString("hours");
							String addressPre = jo.getString("addressPre");
							String addressSuf = jo.getString("addressSuf");
							String url = jo.getString("url");
							String time = jo.getString("time");

							String strlat = jo.getString("lat");
							String strlng = jo.getString("lng");
							double lat = 0.0;
							double lng= 0.0;
							// Coordinates stay 0.0 unless both are present. For example, lat null
							// with lng 121.5 gives lat 0.0 and lng 0.0.
							if ((null != strlat) && (null != strlng)) {
								if (!strlat.equals("null") && !strlng.equals("null")) {
									lat = jo.getDouble("lat");
									lng = jo.getDouble("lng");
								}
							} 
							
							//添加
							ImageLists imageList = new ImageLists();
							imageList.setId(id);
							imageList.setMonth(month);
							imageList.setDay(day);
							imageList.setHours(hours);
							imageList.setAddressPre(addressPre);
							imageList.setAddressSuf(addressSuf);
							imageList.setUrl(url);
							imageList.setTime(time);
							imageList.setLat(lat);
							imageList.setLng(lng);
							imageLists.add(imageList);
						}

						imageAdapter3.notifyDataSetChanged();
						// Ends the pull spinner after the rows are updated. onFinish also runs
						// FinishRefresh, so the spinner stops on failures and early returns too.
						new FinishRefresh().execute();
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(activty,R.drawable.ic_alert, "相册列表出错", "json:\r\n" + e.getMessage());
					return;
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbDialogUtil.showAlertDialog(activty,R.drawable.ic_alert, "相册列表", "失败：\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}

			@Override
			public void onFinish() {
				// Runs on every outcome, so the pull-to-refresh indicator never stays spinning.
				new FinishRefresh().execute();
			}
		});
	}

	/**
	 * Deletes the server item with the given id and, on success, removes the row at pos from
	 * imageLists. pos is the adapter position captured when the user confirmed.
	 */
	public void mediaDel(String id, final int pos){
        final ProgressDialog proDis = new ProgressDialog(activty, ProgressDialog.THEME_HOLO_LIGHT);
        proDis.setTitle("文件删除");
        proDis.setMessage("请耐心等待...");
        proDis.setCancelable(false);
        // The dialog is not cancelable, so the user cannot tap the list until onFinish or
        // onFailure dismisses it.
        proDis.show();
        
		String url = "https://iot.example:5050/iot-esb/esb/app/car/media/del";

		Map<Object,Object> paramMap = new HashMap<Object,Object>();
		paramMap.put("id", id);

		//固定部分
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());

		//获取sig
		String strSig = PublicSource.getSig(paramMap);

		//发送：参数速记
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);

		//遍历Map集合
		Set<Map.Entry<Object,Object>> set = paramMap.entrySet();
		for(Map.Entry<Object, Object> entry:set){
			params.put((String) entry.getKey(), (String) entry.getValue());
		}

		logger.info("文件删除发送：id=" + id);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(activty);
		mAbHttpUtil.setTimeout(20000);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
				proDis.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("文件删除返回："+content);
				try {
					JSONObject newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					if (null == success || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(activty,R.drawable.ic_alert, "文件删除", "失败：\r\n" + errorCode+ "\r\n"+ errorMessage);
						return;
					} else if(success.equals("true")){
						AbToastUtil.showToast(activty, "文件删除成功！");
						// Removes by index, so the row removed is whichever item sits at pos when
						// the response arrives.
						imageLists.remove(pos);
						imageAdapter3.notifyDataSetChanged();
						new FinishRefresh().execute();
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(activty,R.drawable.ic_alert, "文件删除出错", "json:\r\n" + e.getMessage());
					return;
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(activty,R.drawable.ic_alert, "文件删除", "失败：\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}

			@Override
			public void onFinish() {
				proDis.dismiss();
			}
		});
	}
	
	/**
	 * Opens ShowPhotoActivity for one item, passing its fields as extras under these keys.
	 */
	private void startImagePagerActivity(String url, double lat, double lng, String addressPre, String addressSuf, String time) {
		Intent intent = new Intent(getActivity(), ShowPhotoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("addressPre", addressPre);
		intent.putExtra("addressSuf", addressSuf);
		intent.putExtra("time", time);
		startActivity(intent);
	}

	/**
	 * Does no background work. It exists so onRefreshComplete runs in onPostExecute on the UI
	 * thread after the current callback returns.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.onRefreshComplete();
		}
	}

	/**
	 * Renders imageLists rows, reusing views through ViewHolder and loading each image URL with
	 * Universal Image Loader.
	 */
	public class ImageAdapter3 extends BaseAdapter {
		private LayoutInflater inflater;

		private DisplayImageOptions options;

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		ImageAdapter3(Context context) {
			inflater = LayoutInflater.from(context);

			//显示图片的配置
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub_1)
			.showImageForEmptyUri(R.drawable.ic_empty_1)
			.showImageOnFail(R.drawable.ic_error_1)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		}

		@Override
		public int getCount() {
			return imageLists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the ImageLists object. Callers needing data read
			// imageLists directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;

			// Views are inflated and looked up only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_list_image_video, parent, false);
				holder = new ViewHolder();
				holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.text2 = (TextView) view.findViewById(R.id.text2);
				holder.btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// When the month is missing, only day and hours are shown. Otherwise the month gets
			// its suffix before the day.
			String strMouth = imageLists.get(position).getMonth();
			if (strMouth == "null" || strMouth == null) {
				strMouth = "";
			} else {
				strMouth += "月";
			}
			holder.tvDate.setText(strMouth + imageLists.get(position).getDay() + " " + imageLists.get(position).getHours());
			holder.text.setText(imageLists.get(position).getAddressPre());
			holder.text2.setText(imageLists.get(position).getAddressSuf());

			// Listeners are rebound on every call, because a recycled view may now show a
			// different position.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageLists imag = imageLists.get(position);
					startImagePagerActivity(imag.getUrl(), imag.getLat(), imag.getLng(), imag.getAddressPre(), imag.getAddressSuf(), imag.getTime());
				}
			});

			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AbDialogUtil.showAlertDialog(activty,R.drawable.ic_alert, "图片","确定删除吗？",new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							// The id is read when the user confirms, not when the row was drawn,
							// so it matches the item then at this position.
							long id = imageLists.get(position).getId();
							mediaDel(String.valueOf(id), position);
						}
						@Override
						public void onNegativeClick() {
						}
					});
				}
			});

			ImageLoader.getInstance().displayImage(imageLists.get(position).getUrl(), holder.image, options, animateFirstListener);
			return view;
		}
	}

	static class ViewHolder {
		public TextView tvDate;
		ImageView image;
		TextView text;
		public TextView text2;
		public ImageButton btnDelete;
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. Later loads,
	 * such as cache hits or rows scrolled back into view, show without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so all adapter instances share one record and loader threads
		 * can update it together.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
