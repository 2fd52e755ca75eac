/*
 * Lets the user bind a vehicle device by scanning a code. A button opens CaptureActivity, and the
 * scanned text comes back in onActivityResult, where it is split on '&' into IMEI, ICCID and
 * version and passed to deviceAdd. deviceAdd posts these to the device-add endpoint, and when the
 * server answers 'true' it calls deviceList, which fetches the account's devices, stores the first
 * one in shared preferences and the EtcDevice table, and opens MyCar. Both requests build the same
 * signed parameter set from the application's appId and token, a random nonce and a timestamp.
 * Only a device-list response that yields a stored device, or that fails JSON parsing, closes this
 * activity.
 */
package com.altator.zhice.etc.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.global.AbAppConfig;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;
import com.altator.zhice.model.EtcDevice;
import com.dtr.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanShowDemoActivity extends FragmentActivity {

    private ImageButton imgBtnFinish;
    private TextView tvTitle;
    private Logger logger;
    private MyApplication application;

    // 保存一些状态
    private SharedPreferences mSharedPreferences;

    /**
     * 创建View
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.scanshowdemo_activity);
        // Installs R.layout.title as the custom title, which only works because
        // FEATURE_CUSTOM_TITLE was requested before setContentView.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
        imgBtnFinish.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("绑定车辆");

        application = (MyApplication) getApplication();
        logger = LoggerFactory.getLogger(MineActivity.class);
        // 读取一些状态
        this.mSharedPreferences = getSharedPreferences(AbAppConfig.SHARED_PATH,
                Context.MODE_PRIVATE);
        Button btnScand = (Button) findViewById(R.id.btnScand);
        btnScand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 打开扫描界面扫描条形码或二维码
                Intent intent = new Intent(ScanShowDemoActivity.this,
                        CaptureActivity.class);
                // Request code 1 is never checked in onActivityResult, which treats any RESULT_OK
                // result as a scan.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled, so a cancelled scan does nothing; the scanner's text is read
        // from the 'result' extra.
        if (resultCode == RESULT_OK) {
            String strData = intent.getStringExtra("result");
            logger.info("二维码返回：" + strData);
            String imei = "";
            String iccid = "";
            String version = "";
            // The scan text is split at its '&' positions: for 'A&B&C' (two separators) iFirst is
            // 1 and iSecond is 3, giving imei 'A', iccid 'B' and version 'C'; for 'A&B' imei is
            // 'A', iccid is 'B' and version falls back to '110'.
            int iAndTime = PublicSource.occurTime(strData, "&");
            if (iAndTime == 2) {
                int iFirst = strData.indexOf("&", 0);
                imei = strData.substring(0, iFirst);
                int iSecond = strData.indexOf("&", iFirst + 1);
                iccid = strData.substring(iFirst + 1, iSecond);
                version = strData.substring(iSecond + 1);
            } else if (iAndTime == 1) {
                int iFirst = strData.indexOf("&", 0);
                imei = strData.substring(0, iFirst);
                iccid = strData.substring(iFirst + 1);
                version = "110";
            }
            // Any other separator count leaves all three fields as empty strings, and deviceAdd is
            // still called with them.
            deviceAdd(imei, iccid, version);
        }
    }

    /**
     * 新增设备
     *
     * @param imei
     * @param iccid
     * @param version
     */
    public void deviceAdd(String imei, String iccid, String version) {
        // Shows a progress dialog that cannot be cancelled, then posts the signed add request with
        // a 20-second timeout; the dialog is dismissed in onFinish and also in onFailure, and a
        // 'true' success chains into deviceList.
        final ProgressDialog proDis;
        proDis = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        proDis.setTitle("正在新增设备");
        proDis.setMessage("请耐心等待...");
        proDis.setCancelable(false);
        proDis.show();

        String url = "https://iot.example:5050/iot-esb/esb/app/device/add";

        // sig covers only the entries of this map, because it is computed before being put into
        // params alongside them.
        Map<Object,Object> paramMap = new HashMap<>();
        paramMap.put("imei", imei);
        paramMap.put("iccid", iccid);
        paramMap.put("version", version);
        paramMap.put("appId", application.appId);
        paramMap.put("token", application.token);
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("nonce", PublicSource.getRandomString(8));
        paramMap.put("timestamp", PublicSource.getNowTimeStamp());
        String strSig = PublicSource.getSig(paramMap);
        AbRequestParams params = new AbRequestParams();
        params.put("sig", strSig);
        // Copies every signed entry into the request; each key and value is cast to String, so a
        // non-null value that is not a String, including appId or token, would throw
        // ClassCastException before anything is sent.
        Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
        for (Map.Entry<Object, Object> entry : set) {
            params.put((String) entry.getKey(), (String) entry.getValue());
        }
        logger.info("新增设备发送：" + url);
        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(20000); //设置请求超时时间20秒
        // onStart shows the dialog again even though it is already showing, and onFinish closes
        // it.
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            private int bindId;

            @Override
            public void onSuccess(int statusCode, String content) {
                logger.info("新增设备返回：" + content);
                try {
                    JSONObject newsObject = new JSONObject(content);
                    // getString throws JSONException when 'success' is missing, which lands in the
                    // catch below and shows the exception message instead of an error code.
                    String success = newsObject.getString("success");
                    // A value other than 'true' or 'false' matches neither branch, so the response
                    // is dropped with no dialog.
                    if (success == null || success.equals("false")) {
                        String errorCode = newsObject.getString("errorCode");
                        String errorMessage = newsObject.getString("errorMessage");
                        AbDialogUtil.showAlertDialog(ScanShowDemoActivity.this, R.drawable.ic_alert, "新增设备", "失败："
                                + "\r\n" + errorCode + "\r\n" + errorMessage);
                    } else if (success.equals("true")) {
                        // Only a confirmed add triggers the list refresh that stores the device
                        // locally and leaves this screen.
                        deviceList();
                    }
                } catch (JSONException e) {
                    AbDialogUtil.showAlertDialog(ScanShowDemoActivity.this, R.drawable.ic_alert, "新增设备", "json:"
                            + "\r\n" + e.getMessage());
                }
            }

            @Override
            public void onStart() {
                proDis.show();
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                proDis.dismiss();

                AbDialogUtil.showAlertDialog(ScanShowDemoActivity.this, R.drawable.ic_alert, "新增设备", "失败："
                        + "\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
            }

            @Override
            public void onFinish() {
                proDis.dismiss();
            }

        });
    }

    /**
     * 获取我的设备列表
     */
    public void deviceList() {
        // Uses the same signing scheme as deviceAdd but without the device fields; there is no
        // progress dialog, and onStart and onFinish do nothing.
        String url = "https://iot.example:5050/iot-esb/esb/app/device/list";
        Map<Object,Object> paramMap = new HashMap<>();
        paramMap.put("appId", application.appId);
        paramMap.put("token", application.token);
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("nonce", PublicSource.getRandomString(8));
        paramMap.put("timestamp", PublicSource.getNowTimeStamp());
        String strSig = PublicSource.getSig(paramMap);
        AbRequestParams params = new AbRequestParams();
        params.put("sig", strSig);
        Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
        for (Map.Entry<Object, Object> entry : set) {
            params.put((String) entry.getKey(), (String) entry.getValue());
        }
        logger.info("获取我的设备列表发送：" + url);
        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(20000); //设置请求超时时间20秒
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                logger.info("获取我的设备列表返回：" + statusCode + content);
                try {
                    JSONObject newsObject = new JSONObject(content);
                    String success = newsObject.getString("success");
                    // This error path returns from inside the try, so the finish call after the
                    // catch is skipped and the user stays on the scan screen.
                    if (success == null || success.equals("false")) {
                        String errorCode = newsObject.getString("errorCode");
                        String errorMessage = newsObject.getString("errorMessage");
                        AbToastUtil.showToast(ScanShowDemoActivity.this,
                                "获取我的设备列表失败：\r\n"
                                        + errorCode + "\r\n" + errorMessage
                        );
                        return;
                    } else if (success.equals("true")) {
                        // 'devices' is first read as text so that a JSON null or an empty array
                        // can be detected by comparing against 'null' and '[]', before it is
                        // parsed as an array.
                        String devices = newsObject.getString("devices");
                        if (devices == null || devices.equals("null") || devices.equals("[]")) {
                            AbToastUtil.showToast(ScanShowDemoActivity.this,
                                    "此账号未绑定智能ETC！"
                            );
                            // 此账号没有设备，清空本地信息
                            SharedPreferences.Editor editor = getSharedPreferences(AbAppConfig.SHARED_PATH,
                                    Context.MODE_PRIVATE).edit();
                            // Resets every cached device key: strings to empty, ints to -1 and
                            // isGetDeviceList to false, covering the same keys that the success
                            // path below writes.
                            editor.putBoolean("isGetDeviceList", false);
                            editor.putString("niceName", "");
                            editor.putString("iccid", "");
                            editor.putString("registerTime", "");
                            editor.putString("availableTime", "");
                            editor.putString("bindTime", "");
                            editor.putString("pic", "");
                            editor.putString("carNum", "");
                            editor.putInt("isDefault", -1);
                            editor.putInt("bindId", -1);
                            editor.putInt("terminalId", -1);
                            editor.putInt("isOwn", -1);
                            editor.putString("etcCardNum", "");
                            editor.putString("imei", "");
                            editor.commit();
                            // 清除本地数据库
                            EtcDevice.deleteAll(EtcDevice.class);
                            return;
                        } else {
                            AbToastUtil.showToast(ScanShowDemoActivity.this,
                                    "获取我的设备列表成功！"
                            );
                            JSONArray devicesJsonArray = newsObject
                                    .getJSONArray("devices");
                            // Only the first device in the array is kept, and any others are
                            // ignored. Each getString or getInt below throws JSONException if its
                            // field is missing, which skips all storage and jumps to the catch.
                            JSONObject devicesObject = devicesJsonArray
                                    .getJSONObject(0);
                            String niceName = devicesObject.getString("niceName");
                            String iccid = devicesObject.getString("iccid");
                            String registerTime = devicesObject
                                    .getString("registerTime");
                            String availableTime = devicesObject
                                    .getString("availableTime");
                            String bindTime = devicesObject.getString("bindTime");
                            String pic = devicesObject.getString("pic");
                            String carNum = devicesObject.getString("carNum");
                            int isDefault = devicesObject.getInt("isDefault");
                            int bindId = devicesObject.getInt("bindId");
                            int terminalId = devicesObject.getInt("terminalId");
                            int isOwn = devicesObject.getInt("isOwn");
                            String etcCardNum = devicesObject.getString("etcCardNum");
                            String imei = devicesObject.getString("imei");

                            // terminalId is held on the shared MyApplication instance as well as
                            // in preferences and the database.
                            application.terminalId = terminalId;
                            // 存储数据
                            SharedPreferences.Editor editor = getSharedPreferences(AbAppConfig.SHARED_PATH,
                                    Context.MODE_PRIVATE).edit();
                            editor.putBoolean("isGetDeviceList", true);
                            editor.putString("niceName", niceName);
                            editor.putString("iccid", iccid);
                            editor.putString("registerTime", registerTime);
                            editor.putString("availableTime", availableTime);
                            editor.putString("bindTime", bindTime);
                            editor.putString("pic", pic);
                            editor.putString("carNum", carNum);
                            editor.putInt("isDefault", isDefault);
                            editor.putInt("bindId", bindId);
                            editor.putInt("terminalId", terminalId);
                            editor.putInt("isOwn", isOwn);
                            editor.putString("etcCardNum", etcCardNum);
                            editor.putString("imei", imei);
                            // commit writes synchronously, so these preferences are saved before
                            // the database rows are replaced and MyCar is started.
                            editor.commit();

                            // 存储到本地数据库
                            // 清除本地数据库
                            EtcDevice.deleteAll(EtcDevice.class);
                            EtcDevice etcDevice = new EtcDevice();
                            etcDevice.setNiceName(niceName);
                            etcDevice.setIccid(iccid);
                            etcDevice.setRegisterTime(registerTime);
                            etcDevice.setAvailableTime(availableTime);
                            etcDevice.setBindTime(bindTime);
                            etcDevice.setPic(pic);
                            etcDevice.setCarNum(carNum);
                            etcDevice.setIsDefault(isDefault);
                            etcDevice.setBindId(bindId);
                            etcDevice.setTerminalId(terminalId);
                            etcDevice.setIsOwn(isOwn);
                            etcDevice.setEtcCardNum(etcCardNum);
                            etcDevice.setImei(imei);
                            etcDevice.setIsGetDeviceList(true);
                            etcDevice.save();

                            AbToastUtil.showToast(ScanShowDemoActivity.this,
                                    "新增设备成功!"
                            );

                            // 跳转到我的车辆页面
                            Intent intent = new Intent(ScanShowDemoActivity.this, MyCar.class);
                            intent.putExtra("imei",imei);
                            intent.putExtra("iccid",iccid);
                            intent.putExtra("bindId",bindId);
                            intent.putExtra("isscan2",true);
                            startActivity(intent);
                        }
                    }

                } catch (JSONException e) {
                    AbToastUtil.showToast(ScanShowDemoActivity.this,
                            "获取我的设备列表json解析出错:\r\n"
                                    + e.getMessage()
                    );
                }
                // Reached after a device is stored or after a JSON parse error; the activity
                // closes, so a started MyCar takes its place.
                ScanShowDemoActivity.this.finish();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {

                // A transport failure only shows a toast: the activity stays open and no local
                // data is changed.
                AbToastUtil.showToast(ScanShowDemoActivity.this,
                        "获取我的设备列表失败：\r\n"
                                + statusCode + "\r\n" + content
                                + "\r\n" + error
                );
            }

            @Override
            public void onFinish() {
            }

        });
    }
}
