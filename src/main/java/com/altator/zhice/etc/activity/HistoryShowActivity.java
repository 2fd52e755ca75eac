/*
 * Shows the user's saved navigation history in a pull-to-refresh list, and sends a navigation
 * request for whichever entry the user taps. Each time the screen resumes or the header is pulled,
 * the shared list is emptied and one signed POST is made to fetch the history array. The response
 * is parsed into HistoryObj items in place, and the adapter is then told to redraw. Tapping a row
 * posts that row's coordinates, name and address to a second endpoint that is signed the same way.
 * Both requests take appId and token from the MyApplication instance, so those values must be set
 * before this screen opens.
 */
package com.altator.zhice.etc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.HistoryListAdapter;
import com.altator.zhice.etc.util.HistoryObj;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity listens to its own pull-to-refresh view. A header pull reloads the whole list,
 * while a footer pull only ends the loading animation, so the list is never paged.
 */
public class HistoryShowActivity extends FragmentActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{
	
    //解析列表属性  
	private AbPullToRefreshView mAbPullToRefreshView = null;  
	/**
	 * This list view is placed inside mAbPullToRefreshView, and the layout gives it its own id.
	 */
	private ListView mListView = null;
	/**
	 * It wraps the same listHistoryObj instance, so the list must be changed in place and then
	 * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
	 * old one.
	 */
	private HistoryListAdapter myListViewAdapter = null;
	
	/**
	 * It is set to true when the last successful response held a non-empty history value, and to
	 * false when that value was missing, empty or JSON null.
	 */
	protected boolean isGetHistory = false;	
	/**
	 * It backs both the adapter and the click handler, so a row position maps directly to an index
	 * here.
	 */
	protected List<HistoryObj> listHistoryObj = new ArrayList<>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView, and its layout can only be set
        // with setFeatureInt after it; if the order changes, the title bar will not show
        // R.layout.title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.im_message_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		//返回按钮
        imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}} );
		//中间标题
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("历史导航");
		    	
        logger = LoggerFactory.getLogger(RemotePictureActivity.class);
        // The application object supplies appId, token and terminalId for every request this
        // screen signs.
        application = (MyApplication)getApplication();
                
		//解析列表
		             
        //获取mListView对象  
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mListView = (ListView)findViewById(R.id.mListView); 

        //设置监听器  
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        // Without these two listeners, pulls would not reach onHeaderRefresh or onFooterLoad, and
        // the header spinner would never be finished.
        mAbPullToRefreshView.setOnFooterLoadListener(this); 
        
        //设置进度条的样式  
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
                
        //使用自定义的Adapter  
        myListViewAdapter = new HistoryListAdapter(this, this.listHistoryObj);
        //为mListView对象添加适配器  
        mListView.setAdapter(myListViewAdapter);
        
        //单击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    	
		    	// The position is used to index listHistoryObj directly. This works because the
		    	// adapter was built on this same list and no header rows are added to the
		    	// ListView.
		    	HistoryObj historyObj = listHistoryObj.get(position);
 	        	// Longitude is passed first to match carNavigation's (lng, lat, ...) parameter
 	        	// order. An entry whose server coordinates were JSON null is sent as 0.0, 0.0.
 	        	carNavigation(String.valueOf(historyObj.getLng()), String.valueOf(historyObj.getLat()), historyObj.getName(), historyObj.getAddress());
		    }
        	
        });
               
    }

    @Override  
    protected void onResume() {
    	//刷新数据 
    	listHistoryObj.clear();
    	// The adapter is notified right after clearing, so the old rows disappear while the new
    	// request is still running.
    	myListViewAdapter.notifyDataSetChanged();
		// The list is reloaded on every resume, which also covers the first display after
		// onCreate.
		queryData(0);
        
        super.onResume();
    }

    
    /** 
     *  下拉刷新监听器
     */  
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		
		// A pull repeats the onResume reload: clear, notify, then fetch the full history again.
		listHistoryObj.clear();
		myListViewAdapter.notifyDataSetChanged();
		queryData(0);
	}
			
	/** 
     *  上拉加载监听器
     */  
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// There is no further page to load, so the footer spinner is closed straight away.
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	/** 
   	 * @Description: 查询数据
     */
	public void queryData(final int query){
        
    	// The query argument is ignored, and every call fetches the full history list of type
    	// "001".
    	carUserAddress("001");
	}
    
    /** 
  	 * @Description: 获取用户常用地址(001历史) 
   	 */
	protected void carUserAddress(String type)
	{
    	//提示正在获取
    	final ProgressDialog proDis = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT); //对话框主题   
		proDis.setTitle("正在获取用户常用地址");
		proDis.setMessage("请耐心等待...");
		// The dialog cannot be dismissed by the user; only the onFailure and onFinish callbacks
		// close it.
		proDis.setCancelable(false);//点击不会消失 
		proDis.show();
         
		String url = "https://iot.example:5050/iot-esb/esb/app/car/user/address";
    	//应用层参数
        Map<Object, Object> paramMap = new HashMap<Object, Object>();
        paramMap.put("type", type);//[类型] 001:历史导航
        paramMap.put("appId", application.appId);//[应用Id]
        paramMap.put("token", application.token); //[TOKEN]
        paramMap.put("appKey", "YOUR_APP_KEY");  //[应用key] 接入系统标识码
        // An 8-character random nonce and the current timestamp both go into the signed set, so
        // every request carries a different signature.
        paramMap.put("nonce", PublicSource.getRandomString(8));
        paramMap.put("timestamp", PublicSource.getNowTimeStamp());
        // The signature is computed over paramMap before "sig" is added, so the signature never
        // covers itself.
        String strSig = PublicSource.getSig(paramMap);
        //增加sig参数
        AbRequestParams params = new AbRequestParams();
        params.put("sig", strSig);

        // Every entry in paramMap is copied into the request as a plain form field. Because of the
        // (String) cast below, any value put into paramMap must be a String.
        Set<?> set = paramMap.entrySet();  
        Iterator<?> it =  set.iterator();  
        while(it.hasNext()){  
           Map.Entry<?, ?> entry = (Map.Entry<?, ?>)it.next();  
           params.put((String)entry.getKey(), (String)entry.getValue());  
        }
        
        logger.info("获取用户常用地址发送："+url);
       
        //不包含文件上传的请求
        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        // The timeout is 20000 ms, which is 20 seconds, and it is set on the instance returned by
        // getInstance before posting.
        mAbHttpUtil.setTimeout(20000);
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            //获取数据成功会调用这里  
            @Override
            public void onSuccess(int statusCode, String content) {
            	logger.info("获取用户常用地址返回："+content);
            	//解析json
                try{
                    	JSONObject newsObject=new JSONObject(content);
                        // org.json getString throws JSONException when the key is absent, so a
                        // reply without "success" ends in the catch block and shows an alert.
                        String success = newsObject.getString("success");
                        // Only a literal "false" leads to the errorCode/errorMessage alert. A
                        // value that is neither "true" nor "false" falls through silently and
                        // leaves the list unchanged.
                        if(success != null && !success.equals("false"))
                        {
                        	if(success.equals("true"))
                        	{
                        		AbToastUtil.showToast(HistoryShowActivity.this, "获取用户常用地址成功!");
                        		//历史地址
                        		String history = newsObject.getString("history");
                        		// getString on an array key returns the array's JSON text, and for
                        		// a JSON null it returns "null". That is why the literal string
                        		// "null" is checked here along with the empty string.
                        		if(history == null || history.equals("null") || history.equals(""))
                        		{
                        			isGetHistory = false;
                        			AbToastUtil.showToast(HistoryShowActivity.this, "没有history!");
                        			// Returning here still leaves the header spinner to be
                        			// finished by onFinish.
                        			return;
                        		}
                        		isGetHistory = true;
                        		// The key is read a second time, now as an array; a non-array
                        		// value such as a plain string throws JSONException and goes to
                        		// the catch block.
                        		JSONArray joHistorys = newsObject.getJSONArray("history");
                        		// The list is cleared again right before filling. This keeps
                        		// entries from being duplicated if a resume and a pull both start
                        		// requests before either one answers.
                        		listHistoryObj.clear();
                        		for(int i = 0; i < joHistorys.length(); i++)
                        		{
                        			JSONObject jObject = joHistorys.getJSONObject(i);
                        			String name = jObject.getString("name");
                        			String address = jObject.getString("address");
                        			//经纬度
                        			String strlat = jObject.getString("lat");
                        			String strlng = jObject.getString("lng");
                        			double lat = 0.0, lng = 0.0;
                        			// When either coordinate is JSON null, both stay 0.0 instead
                        			// of being parsed. For example, lat "31.2" with lng null gives
                        			// a point of 0.0, 0.0.
                        			if(strlat != null && strlng != null  && !strlat.equals("null") && !strlng.equals("null")){
                        				lat = jObject.getDouble("lat");
                        				lng = jObject.getDouble("lng");
                        			}                        			
                        			HistoryObj historyObj = new HistoryObj();
                					historyObj.setName(name);
                					historyObj.setAddress(address);
                					historyObj.setLat(lat);
                					historyObj.setLng(lng);
                					listHistoryObj.add(historyObj);
                        		}
                        		
                    			//数据改变
                    			myListViewAdapter.notifyDataSetChanged();
                    			//刷新完成
                    			mAbPullToRefreshView.onHeaderRefreshFinish();
                        	}
                        }
                        else
                        {
                        	// If errorCode or errorMessage is missing, getString throws, and this
                        	// alert is replaced by the JSON error alert.
                        	String errorCode = newsObject.getString("errorCode");
                        	String errorMessage = newsObject.getString("errorMessage");
        					AbDialogUtil.showAlertDialog(HistoryShowActivity.this, R.drawable.ic_alert, "获取用户常用地址", "失败：\r\n" + errorCode+ "\r\n" + errorMessage);
                        }
                }
                catch(JSONException e)
                {
                	// A parse failure stops filling partway through, so listHistoryObj may hold
                	// some entries without the adapter having been notified.
                	AbDialogUtil.showAlertDialog(HistoryShowActivity.this, R.drawable.ic_alert, "获取用户常用地址", "json:\r\n" + e.getMessage());
                }
            }

            //开始执行前
            @Override
            public void onStart() {
            	//显示进度框
            	proDis.show();
            }

            //失败，调用
            @Override
            public void onFailure(int statusCode, String content,
                    Throwable error) {
            	//关闭进度框
            	proDis.dismiss();
				// onFinish runs after this as well, so the progress dialog and header spinner are
				// closed on both success and failure.
				AbDialogUtil.showAlertDialog(HistoryShowActivity.this, R.drawable.ic_alert, "获取用户常用地址", "失败：\r\n" + statusCode + "\r\n" + content+ "\r\n" + error);
            }

            //完成后调用，失败，成功
            @Override
            public void onFinish() {
            	//关闭进度框
            	proDis.dismiss();
            	//刷新完成
            	mAbPullToRefreshView.onHeaderRefreshFinish();
            }
        });
    }
    
    /** 
     * @Description: 预约导航 
     */
	protected void carNavigation(String lng, String lat, String name, String address)
	{
    	//提示正在获取
    	final ProgressDialog proDis = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT); //对话框主题   
		proDis.setTitle("正在预约导航");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);//点击不会消失 
		proDis.show();
        
		String url = "https://iot.example:5050/iot-esb/esb/app/car/navigation";
    	//应用层参数
        Map<Object, Object> paramMap = new HashMap<Object, Object>();
        // terminalId is turned into a String here because the copy loop below casts every value to
        // String.
        paramMap.put("terminalId", String.valueOf(application.terminalId));//[终端ID]
        paramMap.put("lng", lng);//[经度]
        paramMap.put("lat", lat);//[纬度]
        paramMap.put("name", name); //[地点名称]
        paramMap.put("address", address);  //[地址信息]
        paramMap.put("appId", application.appId);//[应用Id]
        paramMap.put("token", application.token); //[TOKEN]
        paramMap.put("appKey", "YOUR_APP_KEY");  //[应用key] 接入系统标识码
        paramMap.put("nonce", PublicSource.getRandomString(8));
        paramMap.put("timestamp", PublicSource.getNowTimeStamp());
        // The signing steps match carUserAddress, so the server checks this request the same way
        // it checks the history request.
        String strSig = PublicSource.getSig(paramMap);
        //增加sig参数
        AbRequestParams params = new AbRequestParams();
        params.put("sig", strSig);

        Set<?> set = paramMap.entrySet();  
        Iterator<?> it =  set.iterator();  
        while(it.hasNext()){  
           Map.Entry<?, ?> entry = (Map.Entry<?, ?>)it.next();  
           params.put((String)entry.getKey(), (String)entry.getValue());  
        }
        
        logger.info("预约导航发送："+url);
       
        //不包含文件上传的请求
        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(20000);
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            //获取数据成功会调用这里  
            @Override
            public void onSuccess(int statusCode, String content) {
            	logger.info("预约导航返回："+content);
            	//解析json
                try{
                	JSONObject newsObject=new JSONObject(content);
                    String success = newsObject.getString("success");
                    // As in the history request, only "false" triggers the error alert, and an
                    // unexpected value produces no message at all.
                    if(success != null && !success.equals("false"))
                    {
                    	if(success.equals("true"))
                    	{
                    		AbToastUtil.showToast(HistoryShowActivity.this, "预约导航成功!");
                    	}
                    }
                    else
                    {
                    	String errorCode = newsObject.getString("errorCode");
                    	String errorMessage = newsObject.getString("errorMessage");
    					// This request has no list state to update, so a failure only shows the
    					// alert and leaves the displayed history as it is.
    					AbDialogUtil.showAlertDialog(HistoryShowActivity.this, R.drawable.ic_alert, "预约导航", "失败：\r\n" + errorCode+ "\r\n" + errorMessage);
                    }
                }
                catch(JSONException e)
                {
                	AbDialogUtil.showAlertDialog(HistoryShowActivity.this, R.drawable.ic_alert, "预约导航", "json:\r\n" + e.getMessage());
                }
            }

            //开始执行前
            @Override
            public void onStart() {
            	//显示进度框
            	proDis.show();
            }

            //失败，调用
            @Override
            public void onFailure(int statusCode, String content,
                    Throwable error) {
            	//关闭进度框
            	proDis.dismiss();
				AbDialogUtil.showAlertDialog(HistoryShowActivity.this, R.drawable.ic_alert, "预约导航", "失败：\r\n" + statusCode + "\r\n" + content+ "\r\n" + error);
            }

            //完成后调用，失败，成功
            @Override
            public void onFinish() {
            	//关闭进度框
            	proDis.dismiss();
            }
        });
    }
    
    /*  变量定义 --------------------------------------*/
    private MyApplication application;
	/**
	 * The logger is created in onCreate and is used only to log request URLs and raw responses.
	 */
	private Logger logger;
	private Intent intent;
	private ImageButton imgBtnFinish; //返回按钮
	private TextView tvTitle;
   	
}
