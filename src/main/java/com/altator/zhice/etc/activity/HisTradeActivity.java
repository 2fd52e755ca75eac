/*
 * Shows a paged list of ETC card transactions with pull-to-refresh. A fresh load (from onCreate or
 * a header pull) resets g_index to 0 and uses status 0, which replaces the list. A footer pull
 * appends the next page with status 1, but only if bHasMore was set by the previous reply. Each
 * signed POST returns a new index cursor, stored in g_index, and a "costs" array that is turned
 * into HisTrade rows. The progress dialog and both pull indicators are closed in onFinish or
 * onFailure.
 */
package com.altator.zhice.etc.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.HisTrade;
import com.altator.zhice.etc.util.HisTradeItemAdapter;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 历史交易
 */
public class HisTradeActivity extends FragmentActivity implements OnHeaderRefreshListener,OnFooterLoadListener {	
    
    /** 是否有更多*/
    protected boolean bHasMore = false;
    /** 是否访问服务器成功，是否更新消息*/
    protected boolean isGetCosts;
    
    /**
     * ETC卡号
     */
    TextView tvEtcCard;
    /**
     * ETC合同序列号
     */	
    TextView tvEtcSn;
    /**
     * ICCID
     */
    TextView tvICCID;
    /**
     * IMEI号码
     */
    TextView tvIMEI;
	//标题
    private TextView tvTitle;
	/** 返回按钮*/
	private ImageButton imgBtnFinish;
	//共享参数
	private SharedPreferences mSharedPreferences;
	//全局变量==================================
	private MyApplication application;
    //日志对象
    private Logger logger;
    //下拉刷新对象
    private AbPullToRefreshView mAbPullToRefreshView = null;    
    //历史消息，列表视角
    private ListView lvHisTrade;
    //历史消息适配器
    private HisTradeItemAdapter myListViewAdapter;
    //历史交易列表对象
    private ArrayList<HisTrade> hisTrades;
    //历史交易消息列表
    private ListView lvHisTradeMessage;
    
    /**
     * The paging cursor sent as "index". It is reset to 0 for a fresh load and replaced by the
     * server's "index" whenever a successful reply carries a non-empty one.
     */
    private int g_index;
    
    //生命周期==========================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.his_trade_activity);
		//自定义标题
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);	
		//按钮=============
		imgBtnFinish = (ImageButton)findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				HisTradeActivity.this.finish();
			}
		});
		//标题=======================
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		// The title is set from a string resource.
		tvTitle.setText(R.string.histrade);
		//全局变量
		application = (MyApplication)getApplication();
		//获取日志记录器对象 
		logger = LoggerFactory.getLogger(HisTradeActivity.class); 
		// 获取ListView对象
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		lvHisTradeMessage = (ListView) findViewById(R.id.lvHisTradeMessage);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		//历史消息处理=================================================
		hisTrades = new ArrayList<HisTrade>();
		// The adapter is built on hisTrades, and that same list is later cleared and filled before
		// each call to notifyDataSetChanged.
		myListViewAdapter = new HisTradeItemAdapter(this,R.layout.his_trade_item,hisTrades);
		lvHisTradeMessage.setAdapter(myListViewAdapter);
		//从服务器取消息====================================================
		g_index = 0;
		deviceEtcCostrecord(g_index, 0);
    }
	//从服务器取消息
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		g_index = 0;
		deviceEtcCostrecord(g_index, 0);
	}
	//如果还有数据，继续从服务器取消息
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
        // bHasMore is cleared before requesting, so further footer pulls do nothing until a reply
        // sets it true again.
        if(bHasMore)
        {
        	bHasMore = false;
        	deviceEtcCostrecord(g_index,1);
        }
        else
        {
        	// There is no further page, so only the footer spinner is closed.
        	mAbPullToRefreshView.onFooterLoadFinish();
        }
	}
    //从服务器取车辆历史交易信息
    public void deviceEtcCostrecord(int index, final int status){
		// The dialog cannot be cancelled by the user; it stays up until onFinish or onFailure
		// dismisses it.
		final ProgressDialog proDis = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在获取ETC卡交易记录");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();        
        String url="https://api.service.example:5050/iot-esb/esb/app/device/etc/costrecord";
        //签名参数==================
	    String strSig="";
	    Map<Object,Object> paramMap= new HashMap<Object,Object>();
	    // terminalId, appId and token come from the application object, and index is converted to
	    // text, so every value placed in paramMap is a String for the cast below.
	    paramMap.put("terminalId", String.valueOf(application.terminalId));
	    paramMap.put("appId",application.appId);
	    paramMap.put("token",application.token);
	    paramMap.put("appKey", "YOUR_APP_KEY");
	    paramMap.put("nonce",PublicSource.getRandomString(8));
	    paramMap.put("timestamp",PublicSource.getNowTimeStamp());
	    paramMap.put("index", String.valueOf(index));
	    //生成签名==============================
	    strSig=PublicSource.getSig(paramMap);		 
  	    //生成POST参数==========================
	    AbRequestParams params  = new AbRequestParams();  
	    params.put("sig", strSig);
	    //得到参数的Set对象
	    Set<Entry<Object, Object>> set = paramMap.entrySet(); 
	    for (Entry<Object, Object> entry : set) 
		{								
		    params.put((String)entry.getKey(), (String)entry.getValue());
		}
	    // Only terminalId and index are logged; the token and signature are not.
	    logger.info(" 获取ETC卡交易记录发送：terminalId=" + application.terminalId + "&index=" + index);
		//取得AbHttpUtil实例============================
	    AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
	    //设置超时
	    mAbHttpUtil.setTimeout(20000);
	    //开始POST方法===========================  
	    mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
	        //执行成功时调用
	        @Override
			public void onSuccess(int statusCode, String content) {	
				logger.info(" 获取ETC卡交易记录返回："+statusCode+content);
	            try {
	            	JSONObject newsObject = new JSONObject(content);
	            	String success = newsObject.getString("success");
	            	if (success==null||success.equals("false"))
	            	{
	            		String errorCode = newsObject.getString("errorCode");
	            		String errorMessage = newsObject.getString("errorMessage");
	            		AbToastUtil.showToast(HisTradeActivity.this,
	            		" 获取ETC信息失败：\r\n" + errorCode + "\r\n" + errorMessage);
	            	}
	            	else if (success.equals("true"))
	            	{
	            		// A missing cursor, either empty or the text "null", only produces a
	            		// toast, and g_index keeps its previous value.
	            		String StrIndex=newsObject.getString("index");
	            		if(StrIndex==null || StrIndex.equals("null")||StrIndex.equals("")){
	            			AbToastUtil.showToast(HisTradeActivity.this, "没有历史交易0!");
	            		}else {
	            			// A non-numeric index makes getInt throw, which goes to the JSON error
	            			// toast below.
	            			int index=newsObject.getInt("index");	
	            			g_index=index;
						}
	            		String costs=newsObject.getString("costs");	
	            		// With no costs, a fresh load (status 0) empties the list, while an append
	            		// (status 1) keeps the rows already shown.
	            		if(costs==null || costs.equals("null")||costs.equals("")){
	            			isGetCosts=false;
	            			if(status==0) {
	            				hisTrades.clear();
	            				myListViewAdapter.notifyDataSetChanged();
	            			}
	            			AbToastUtil.showToast(HisTradeActivity.this, "没有历史交易!");
	            		}else{
	            			isGetCosts=true;
	    	            	// For status 0 the old rows are dropped first; for status 1 the new
	    	            	// rows are added after the existing ones.
	    	            	JSONArray joCosts = newsObject.getJSONArray("costs");
	    	            	//清空原数据
	    	            	if(status==0) 
	    	            		hisTrades.clear();    					
	    					for(int i=0;i<joCosts.length();i++)
	    					{ 
	    						JSONObject jObject = joCosts.getJSONObject(i);
	    						String type = jObject.getString("type");
	    						String time = jObject.getString("time");
	    						String val = jObject.getString("val");
	    						String strType="其它";
	    						//充值
	    						if (type.equals(2)||type.equals("2")||type.equals("02")){
	    							strType="充值";
	    						}
	    						//消费
	    						else if (type.equals(9)||type.equals("9")||type.equals("09")){
	    							strType="消费";
	    						}
	    						HisTrade hisTrade=new HisTrade(strType, time,val+" 元");
	    						hisTrades.add(hisTrade);
	    						// Only the last loop pass decides bHasMore, so it ends up true
	    						// only when the page has exactly 10 entries. For example, 10
	    						// entries end at i=9 and give true, 7 entries give false, and 12
	    						// entries end at i=11 and give false.
	    						if(i==9){
	    							bHasMore=true;
	    						}else
	    						{
	    							bHasMore=false;
	    						}
	    					}		
	    			    	myListViewAdapter.notifyDataSetChanged();	    
	            		}
	            	}
	            } 
	            //捕获异常
	            catch (JSONException e) {
					AbToastUtil.showToast(HisTradeActivity.this, 
											" 获取ETC卡交易记录json解析出错:\r\n" + e.getMessage());
	            }
	        }
	        @Override
			public void onStart() {
				// The dialog was already shown before the request; it is shown again when the
				// request starts.
				proDis.show();
		    }
	        @Override
	        //执行出错时调用
	        public void onFailure(int statusCode, String content, Throwable error) {
	            AbToastUtil.showToast(HisTradeActivity.this,
	            								" 获取ETC卡交易记录失败：\r\n"+statusCode+"\r\n" + content+"\r\n" + error);
    			proDis.dismiss();
    			// Both finishers are called whichever pull started the request, so neither
    			// indicator is left spinning.
    			mAbPullToRefreshView.onHeaderRefreshFinish();
    			mAbPullToRefreshView.onFooterLoadFinish();
	        }
	        @Override
			public void onFinish() {
				// Runs after a successful reply as well, so the dialog and indicators are always
				// closed.
				proDis.dismiss();
    			mAbPullToRefreshView.onHeaderRefreshFinish();
    			mAbPullToRefreshView.onFooterLoadFinish();
	        }
	    });
    }
}
