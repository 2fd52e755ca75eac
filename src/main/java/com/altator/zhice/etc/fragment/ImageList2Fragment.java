/*
 * Shows a pull-to-refresh list of media entries fetched by a signed HTTP POST, and lets the user
 * open an entry in ShowVideoActivity or delete it after confirming. onCreateView wires the list to
 * ImageAdapter2 through init and loads the first page with mediaList. Pulling down clears the list
 * and reloads from index "0". Pulling up asks for the next page, using the index the server last
 * returned, which is kept in g_indexPic. imageLists is the shared state: mediaList replaces or
 * appends to it, mediaDel removes one entry by position, and the adapter reads it. A FinishRefresh
 * task ends the refresh spinner after requests, and a one-second timer keeps calling
 * notifyDataSetChanged while the fragment is resumed.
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
import android.view.View.OnClickListener;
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
import com.altator.zhice.etc.activity.ShowVideoActivity;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageList2Fragment extends Fragment {
	private Activity activty;
	private Logger logger;
	private PullToRefreshListView listView;
	private ImageAdapter2 imageAdapter2;
	private MyApplication application;
	private boolean isNeedRefresh = false;
	/**
	 * Paging cursor copied from the "index" field of the last successful list response; pull-up
	 * loads send it back as the request's index.
	 */
	private int g_indexPic=0;
    /**
     * Backs the adapter. Row click handlers look an entry up here by position only when clicked,
     * so clearing or removing entries changes which entry a later click reaches.
     */
    private ArrayList<ImageLists> imageLists = new ArrayList<ImageLists>();

	Handler timerHandler = new Handler();
	/**
	 * Re-posts itself every 1000 ms, so once started it keeps refreshing the rows until onPause
	 * removes it.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// imageAdapter2 is created in init during onCreateView, which runs before onResume can
			// start this timer.
			imageAdapter2.notifyDataSetChanged();
			timerHandler.postDelayed(this, 1000);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.image_list1, container,
				false);
		activty = getActivity();
		application = (MyApplication) activty.getApplication();
		logger = LoggerFactory.getLogger(ImageList2Fragment.class);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		init();
		// First load: type "1", index "0" and iClear 0, so the response replaces whatever the list
		// holds.
		mediaList("1","0",0);
		return rootView;
	}

	private void init() {
        imageAdapter2 = new ImageAdapter2(getActivity());
		listView.setAdapter(imageAdapter2);
		// BOTH enables the pull-down and the pull-up handlers below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Emptying the rows here makes them disappear at once, before the response
				// arrives; with iClear 0 the response clears the list again and then fills it.
				imageLists.clear();
				imageAdapter2.notifyDataSetChanged();
				mediaList("1","0",0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// iClear 1 makes the response append the next page after the entries already
				// shown.
				mediaList("1",String.valueOf(g_indexPic),1);
			}
		});
	}

	@Override
	public void onResume() {
		// Removed again in onPause, so the timer runs only while the fragment is resumed.
		timerHandler.postDelayed(timerRunnable, 500);
		super.onResume();
		if (isNeedRefresh) {
			listView.setRefreshing();
		}
	}

	@Override
	public void onPause() {
		timerHandler.removeCallbacks(timerRunnable);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// displayedImages is static, so without this clear, images already seen would not fade in
		// again when a new instance of this fragment shows them.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

    /**
     * Makes one row per entry of imageLists. Images load through the Universal Image Loader with
     * memory and disk caching, and show stub, empty and error drawables while loading, for a
     * missing URI and on failure.
     */
    public class ImageAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		ImageAdapter2(Context context) {
			inflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub_1)
					.showImageForEmptyUri(R.drawable.ic_empty_1)
					.showImageOnFail(R.drawable.ic_error_1).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		public int getCount() {
			return imageLists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ImageLists entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// A new row gets its views found once and stored as a tag; a recycled row reuses that
			// holder.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_list_image_video, parent,
						false);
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

			// When a month is present the month suffix is appended. For example, month "3", day
			// "15" and hours "10:20" show as "3月15 10:20"; without a month the text starts at the
			// day.
			String strMouth=imageLists.get(position).getMonth();
			if(strMouth=="null"||strMouth==null) strMouth="";
			else strMouth+="月";
			holder.tvDate.setText(strMouth+imageLists.get(position).getDay()+" "+imageLists.get(position).getHours()
					);
			holder.text.setText(imageLists.get(position).getAddressPre());
			holder.text2.setText(imageLists.get(position).getAddressSuf());
			// Listeners are set again on every bind because rows are recycled. Each one captures
			// this bind's position and reads imageLists only when clicked.
			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageLists imag=imageLists.get(position);
					startVideoPagerActivity(imag.getUrl(),imag.getPayUrl(),imag.getLat(),imag.getLng(),imag.getAddressPre(),imag.getAddressSuf(),imag.getTime());
				}
			});
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AbDialogUtil.showAlertDialog(activty, R.drawable.ic_alert, "视频", "确定删除吗？", new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							// The id is read when the user confirms, not when the dialog opens.
							long id= imageLists.get(position).getId();
							mediaDel(String.valueOf(id),position);
						}

						@Override
						public void onNegativeClick() {

						}
					});
				}
			});
			ImageLoader.getInstance().displayImage(imageLists.get(position).getUrl(),
					holder.image, options, animateFirstListener);

			return view;
		}



	}

	/**
	 * Posts a signed list request. A "true" response is parsed into ImageLists entries that either
	 * replace the list (iClear 0) or are appended to it (any other value). A "false" response or a
	 * JSON error shows an alert dialog, and HTTP failure shows one too.
	 */
	public void mediaList(String type,String index,int iClear) {
		String url = "https://api.example:5050/iot-esb/esb/app/car/media/list";

		// 拼接参数
		Map<Object,Object> paramMap=new HashMap<Object,Object>();
		paramMap.put("type", type);
		paramMap.put("index", index);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		// The signature covers only the map's entries; "sig" is added to the request afterwards
		// and is not part of the signed set.
		String strSig=PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);


		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for (Iterator<Entry<Object, Object>> it = set.iterator(); it.hasNext();) {
			Entry<Object, Object> entry = it.next();
			// Every value is cast to String, so each value put into paramMap must be a String or
			// this loop throws ClassCastException.
			params.put((String)entry.getKey(),(String)entry.getValue());
		}

		// 发送请求
		logger.info("相册列表发送：type=" + type + ", index=" + index);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(activty);
		//设置超时
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("相册列表返回：" + content);
				JSONObject jo = null;
				try {
					jo = new JSONObject(content);
					String success = jo.getString("success");
					// getString throws JSONException when a key is absent; the catch below turns
					// that into an alert dialog.
					if(success==null||success.equals("false")){
						String errorCode = jo.getString("errorCode");
						String errorMessage = jo.getString("errorMessage");
						AbDialogUtil.showAlertDialog(activty, R.drawable.ic_alert, "相册列表", "失败：\r\n" + errorCode + "\r\n" + errorMessage);
					}else if(success.equals("true")){
						String mediasNull = jo.getString("medias");
						// A JSON null "medias" comes back from getString as the text "null". The
						// method then returns without touching the list or the cursor, and
						// onFinish still ends the refresh.
						if(mediasNull==null||mediasNull.equals("null")) return;
						// The cursor is stored before the entries are parsed, so a parse error
						// further down leaves it advanced even though no rows were added.
						g_indexPic = jo.getInt("index");
						JSONArray mediasJsonArray = jo.getJSONArray("medias");
						// Only the first element of "medias" is read; its "info" array holds the
						// entries.
						JSONObject mediasJsonObject = mediasJsonArray.getJSONObject(0);
						JSONArray infoJsonArray = mediasJsonObject.getJSONArray("info");

						if(infoJsonArray==null) return;

						if(iClear==0){
							imageLists.clear();
						}
						for(int i=0;i<infoJsonArray.length();i++){
							JSONObject imagelistObject = infoJsonArray.getJSONObject(i);
							long id = imagelistObject.getLong("id");
							String month = imagelistObject.getString("month");
							String day = imagelistObject.getString("day");
							String hours = imagelistObject.getString("hours");
							String addressPre = imagelistObject.getString("addressPre");
							String addressSuf = imagelistObject.getString("addressSuf");
							String url = imagelistObject.getString("url");
							String time = imagelistObject.getString("time");
							String payUrl = imagelistObject.getString("payUrl");
							String strlat = imagelistObject.getString("lat");
							String strlng = imagelistObject.getString("lng");
							double lat = 0;
							double lng = 0;
							// A JSON null coordinate reads as "null". In that case both
							// coordinates become 0, so one missing value zeroes the pair.
							if(strlat==null||strlng==null||strlat.equals("null")||strlng.equals("null")){
                                lat=0;
                                lng=0;
							}else{
								lat = imagelistObject.getDouble("lat");
								lng = imagelistObject.getDouble("lng");
							}
							
							ImageLists imageList = new ImageLists();
							imageList.setId(id);
							imageList.setMonth(month);
							imageList.setDay(day);
							imageList.setHours(hours);
							imageList.setAddressPre(addressPre);
							imageList.setAddressSuf(addressSuf);
							imageList.setUrl(url);
							imageList.setTime(time);
							imageList.setPayUrl(payUrl);
							imageList.setLat(lat);
							imageList.setLng(lng);

                            imageLists.add(imageList);
						}

						imageAdapter2.notifyDataSetChanged();
						// This runs on the success path and onFinish runs another FinishRefresh,
						// so a successful load completes the refresh twice.
						new FinishRefresh().execute();
					}

				} catch (JSONException e1) {
					AbDialogUtil.showAlertDialog(activty, R.drawable.ic_alert, "相册列表出错", "json:\r\n" + e1.getMessage());
				}
			}

			// 开始执行前
			@Override
			public void onStart() {
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
                AbDialogUtil.showAlertDialog(activty, R.drawable.ic_alert, "相册列表", "失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				new FinishRefresh().execute();
			}

		});
	}

	/**
	 * Deletes one entry on the server with the same signing scheme as mediaList. Only after a
	 * "true" reply does it remove the entry at pos from imageLists.
	 */
	public void mediaDel(String id,final int pos){
		// Not cancelable, so it blocks input until onFailure or onFinish dismisses it.
		final ProgressDialog proDis = new ProgressDialog(activty,  ProgressDialog.THEME_HOLO_LIGHT);// 进度框
		proDis.setTitle("文件删除");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();

		String url = "https://api.example:5050/iot-esb/esb/app/car/media/del";

		// 拼接参数
		Map<Object,Object> paramMap=new HashMap<Object,Object>();
		paramMap.put("id", id);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		String strSig=PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);


		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for (Iterator<Entry<Object, Object>> it = set.iterator(); it.hasNext();) {
			Entry<Object, Object> entry = it.next();
			params.put((String)entry.getKey(),(String)entry.getValue());
		}

		// 发送请求
		logger.info("文件删除发送：id=" + id);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(activty);
		//设置超时
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("文件删除返回：" + content);
				JSONObject jo = null;
				try {
					jo = new JSONObject(content);
					String success = jo.getString("success");
					if(success==null||success.equals("false")){
						String errorCode = jo.getString("errorCode");
						String errorMessage = jo.getString("errorMessage");
						AbDialogUtil.showAlertDialog(activty, R.drawable.ic_alert, "文件删除", "失败：\r\n" + errorCode + "\r\n" + errorMessage);
					}else if(success.equals("true")){
						AbToastUtil.showToast(activty, "文件删除成功！");
                        // Removes by the position captured when the row was bound, so it relies on
                        // imageLists still having the same order as when the user clicked.
                        imageLists.remove(pos);
						imageAdapter2.notifyDataSetChanged();
						new FinishRefresh().execute();
					}

				} catch (JSONException e1) {
					AbDialogUtil.showAlertDialog(activty, R.drawable.ic_alert, "文件删除出错", "json:\r\n" + e1.getMessage());
				}
			}

			// 开始执行前
			@Override
			public void onStart() {
				proDis.show();
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(activty, R.drawable.ic_alert, "文件删除", "失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				proDis.dismiss();
			}

		});
	}

	static class ViewHolder {
		public TextView text2;

		public TextView tvDate;
		ImageView image;
		TextView text;
		public ImageButton btnDelete;
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. Later loads of the
	 * same URI, for example in recycled rows, show without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every adapter instance shares one record of URIs already
		 * shown; onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so the URI is not recorded and may still
			// fade in on a later load.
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

    /**
     * Does no background work; onPostExecute runs on the UI thread after the current callback has
     * returned, which is where the refresh spinner is ended.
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
	 * Passes the clicked entry's fields as extras. lat and lng are doubles, and they are 0 when
	 * the server sent null coordinates.
	 */
	private void startVideoPagerActivity(String url,String playurl,double lat,double lng,String addressPre,String addressSuf,String time) {
		Intent intent = new Intent(getActivity(), ShowVideoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("playurl", playurl);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("addressPre", addressPre);
		intent.putExtra("addressSuf", addressSuf);
		intent.putExtra("time", time);
		startActivity(intent);
	}
}
