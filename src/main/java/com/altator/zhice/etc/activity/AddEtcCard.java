/*
 * Binds an ETC card to a device. The device IMEI arrives as an intent extra. The card number typed
 * in is filtered as it changes, validated on button press (digits only, length exactly 20), then
 * posted with signed parameters to the device ETC add endpoint. On a success reply the card number
 * and a bound flag are saved to shared preferences, and a dialog lets the user close the screen.
 * Failures and unparseable replies are shown in alert dialogs.
 */
package com.altator.zhice.etc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ab.activity.AbActivity;
import com.ab.global.AbAppConfig;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* 类名称：AddEtcCard
*/
public class AddEtcCard extends AbActivity {

	/**
	 * Clear button beside the card field; it is shown while text is present and hidden five
	 * seconds after a change, or at once when the field is empty.
	 */
	private ImageButton mClear1;
	
	//应用程序
	private MyApplication application;
	//日志
	private Logger logger;

	private SharedPreferences mSharedPreferences;
	protected SharedPreferences.Editor editor;
	
	private String strImei;
	/**
	 * Trimmed card number from the last press that passed validation; it is the value sent to the
	 * server.
	 */
	public String cardNum;
	// 按钮
	private Button btnAddEtcCard;

	private EditText etEtcCardNum;
	// 标题栏对象
	private AbTitleBar mAbTitleBar = null;

	// ETC卡号
	private String strEtcCardNum = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局内容
		this.setAbContentView(R.layout.addetccard);
		//app全局
		this.application = (MyApplication)this.abApplication;
		//日志
		this.logger = LoggerFactory.getLogger(AddEtcCard.class);
		// The bound card number and flag are written to this preferences file after a successful
		// add.
		mSharedPreferences=this.getSharedPreferences(AbAppConfig.SHARED_PATH, MODE_PRIVATE);
		// 标题栏
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.addEtcCard1);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.drawable.top_bg);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setLogoLine(R.drawable.line);
		mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		etEtcCardNum = (EditText)this.findViewById(R.id.etEtcCardNum);
		mClear1 = (ImageButton)this.findViewById(R.id.clearName);
		
		//获取IMEI
		Intent intent = this.getIntent();
		// Null when the caller sent no "imei" extra; the button handler checks for null or empty
		// before any request.
		strImei = intent.getStringExtra("imei"); // 获取Intent中的值
		this.btnAddEtcCard = (Button)this.findViewById(R.id.btnAddEtcCard);
		this.btnAddEtcCard.setOnClickListener(new AddEtcCardOnClickListener());     

		// This looks up the same view as btnAddEtcCard, so this listener is the one that stays
		// attached; its onClick still matches v against btnAddEtcCard, which is that view.
		final Button searchButton = (Button)findViewById(R.id.btnAddEtcCard);
		searchButton.setOnClickListener(new  AddEtcCardOnClickListener());
		etEtcCardNum.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// The text is trimmed, so a field holding only spaces counts as empty
							// and hides the clear button.
							String str = etEtcCardNum.getText().toString().trim();
							int length = str.length();
							if(length>0)
							{
								mClear1.setVisibility(Button.VISIBLE);
								
								// Any character other than ASCII letters and digits is stripped
								// and the field rewritten, e.g. "12 34-5" becomes "12345". setText
								// fires this watcher again, but the second pass finds only letters
								// and digits and does not rewrite, so it stops after one extra
								// call. The cursor is then moved to the end, because setText does
								// not keep the old position.
								if(!AbStrUtil.isNumberLetter(str))
								{
									str = str.replaceAll("[^a-zA-Z0-9]", "");
									etEtcCardNum.setText(str);
									
									// 设置新的光标所在位置  
									str = etEtcCardNum.getText().toString().trim();
									etEtcCardNum.setSelection(str.length());
									AbToastUtil.showToast(AddEtcCard.this,R.string.error_name_expr);
								}
			                    // Each change posts its own hide and none is cancelled, so the
			                    // button disappears five seconds after the earliest change still
			                    // pending, even during continued typing.
			                    mClear1.postDelayed(new Runnable()
				                {
									@Override
									public void run() {
										mClear1.setVisibility(Button.INVISIBLE);
									}
				                }, 5000);
							}
							else
							{
								mClear1.setVisibility(Button.INVISIBLE);
							}
						}
			
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}
			
						@Override
						public void afterTextChanged(Editable s) {
						}
		});
		mClear1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Emptying the field triggers onTextChanged with empty text, which hides the clear
				// button.
				etEtcCardNum.setText("");
			}
		});
	}
	
	//ETC卡新增
	public void deviceEtcAdd(String imei, String cardNum) {
		//显示框
		final ProgressDialog proDis = 
				new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT) ;
		proDis.setTitle("正在新增ETC卡");
		proDis.setMessage("请耐心等待...");
		// The dialog is not cancelable, so the user waits until onFailure or onFinish dismisses
		// it.
		proDis.setCancelable(false);
		proDis.show();

		//地址
	    String url = "https://api.example:5050/iot-esb/esb/app/device/etc/add";

		// Every value must be a String, because the loop below casts each key and value to String
		// before adding it to the request. The signature is computed over these seven entries
		// before "sig" itself is added, so the signature does not cover itself.
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("imei",imei);
		paramMap.put("cardNum",cardNum);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey","YOUR_APP_KEY");
		// The nonce and timestamp make each signed request differ, even for the same device and
		// card.
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		String strSig = PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		params.put("sig",strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
		for(Map.Entry<Object, Object> entry : set) {
			params.put((String) entry.getKey(), (String) entry.getValue());
		}
		logger.info("新增ETC卡发送：imei=" + imei + ", cardNum=" + cardNum);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20000);
		// onStart shows the already visible dialog again. onSuccess parses the reply. onFailure
		// and onFinish both dismiss the dialog.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{
			@Override
			public void onStart() 
			{
				proDis.show();
			}
			private String bindId;
			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("新增ETC卡返回：" + content);
				try {
					JSONObject newsObject = new JSONObject(content);  
					// If "success" is absent, getString throws JSONException, which the catch
					// below shows as a json error. A value other than "true" or "false" matches
					// neither branch, so nothing is shown.
					String success = newsObject.getString("success");
					if(success==null||success.equals("false"))
					{
						// errorCode and errorMessage must both be present; a missing one throws,
						// and the json error dialog appears instead.
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(AddEtcCard.this, R.drawable.ic_alert, "新增ETC卡",
								"失败："+"\r\n"+errorCode+"\r\n"+errorMessage);
						return;
					}
					if(success.equals("true"))
					{
						// A missing bindId throws here, before the dialog and the preference
						// write, so nothing is saved.
						bindId = newsObject.getString("bindId");
						
						AlertDialog.Builder builder = new AlertDialog.Builder(AddEtcCard.this,
								AlertDialog.THEME_HOLO_LIGHT);
				        builder.setTitle("新增ETC卡  ");
				        builder.setMessage("成功！");
				        // The screen closes only when the user presses OK on this dialog.
				        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	AddEtcCard.this.finish();
			                }
			            });
				        AlertDialog dialog = builder.create();
				        dialog.show();
				        
				        //写入数据
				        editor = mSharedPreferences.edit();
				        editor.putString("etcCardNum", cardNum);//将num的数据保存
				        editor.putBoolean("isBindEtcCard", true);
			            editor.commit();//提交
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(AddEtcCard.this, R.drawable.ic_alert, "新增ETC卡",
							"json:"+"\r\n"+e.getMessage());
				}
			}
			@Override
        	public void onFailure(int statusCode, String content, Throwable error) 
        	{
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(AddEtcCard.this, R.drawable.ic_alert, 
						"新增ETC卡",
						"失败："+"\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}
        	@Override
        	public void onFinish() 
        	{  
            	proDis.dismiss();
            }
        });	
	}
	
	//新增
	public class AddEtcCardOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// Only presses on btnAddEtcCard are handled. Checks run in order and stop at the first
			// failure: empty, non-digit, shorter than 20, longer than 20 by AbStrUtil.strLength.
			// For example, a 19-digit number gets the too-short toast, while a 20-digit number
			// passes.
			if (v == AddEtcCard.this.btnAddEtcCard) {
				//ETC卡号
				strEtcCardNum = etEtcCardNum.getText().toString();
				if (TextUtils.isEmpty(strEtcCardNum)) {
					AbToastUtil.showToast(AddEtcCard.this, "请输入ETC卡号！");
					etEtcCardNum.setFocusable(true);
					etEtcCardNum.requestFocus();			
				}
				else if(!AbStrUtil.isNumber(strEtcCardNum))
				{
					AbToastUtil.showToast(AddEtcCard.this, "ETC卡号只能是数字");
					etEtcCardNum.setFocusable(true);
					etEtcCardNum.requestFocus();
				}				
				else if(AbStrUtil.strLength(strEtcCardNum)<20)
				{
					AbToastUtil.showToast(AddEtcCard.this, "ETC卡号长度不能少于20个字符");
					etEtcCardNum.setFocusable(true);
					etEtcCardNum.requestFocus();
				}
				else if(AbStrUtil.strLength(strEtcCardNum)>20){
					AbToastUtil.showToast(AddEtcCard.this, "ETC卡号长度不能超过20个字符");
					etEtcCardNum.setFocusable(true);
					etEtcCardNum.requestFocus();
				}				
				else
				{
					// The trimmed text, not strEtcCardNum, is what gets sent and later saved.
					cardNum = etEtcCardNum.getText().toString().trim();
					// A null or empty IMEI blocks the request and asks the user to log in again.
					if(strImei!=null&&!strImei.equals(""))
					{
						deviceEtcAdd(strImei, cardNum);
					}
					else
					{
						AbToastUtil.showToast(AddEtcCard.this, "imei为空，请退出APP，重新登录！");
					}
				}
			}			
		}
	}
}
