/*
 * Checks a self-update service for a newer build, offers it in a dialog, and downloads the package
 * with a progress display. The system installer opens only when the downloaded file's package name
 * and signatures match the installed app. checkUpdate registers listeners and starts the check; a
 * newer remote version code leads to choiceUpDateDialog, whose accept button calls downloadApk,
 * which checks hasSameSigner before installing. checkUpdate, choiceUpDateDialog and downloadApk
 * cast their Context to Activity, so callers must pass an Activity.
 */
package com.altator.zhice.etc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

import java.io.File;
import java.util.Arrays;

public class UpdateUtil {
    /**
     * Set by the update-info callback: true when the remote version code exceeds the installed
     * one, false otherwise. It stays false until a check answers.
     */
    public static boolean hasUpgrade = false;

    /**
     * The constructor ignores its argument, since every member is static.
     */
    public UpdateUtil(Context context) {
    }

    /**
     * @Description: 获取版本号标识
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the app's own package can't be found, so any remote version code above 0
        // then counts as newer.
        int versioncode = 0;
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versioncode = packageInfo.versionCode;//例如：1
            String versionName = packageInfo.versionName;//例如：1.0.6
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    /**
     * @Description: 检查更新
     */
    public static void checkUpdate(final Context context, final boolean isFinish, final boolean isLogin) {
        final Activity activity = (Activity) context;

        String strAppId = "YOUR_APP_ID";

        // Init must come before checkSelfUpdate below, because the listeners registered here are
        // the ones that receive the check's result.
        TMSelfUpdateManager.getInstance().init(context.getApplicationContext(), strAppId, new ITMSelfUpdateListener() {

            @Override
            public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo tmSelfUpdateUpdateInfo) {

                // For example, remote 7 against installed 6 shows the dialog. An equal or lower
                // code takes the else branch, which closes the activity only when isLogin is set.
                if (tmSelfUpdateUpdateInfo.versioncode > getVersionCode(context)) {

                    choiceUpDateDialog(context, tmSelfUpdateUpdateInfo.getUpdateDownloadUrl(), isFinish);

                    hasUpgrade = true;
                } else {
                    hasUpgrade = false;
                    if (isLogin)
                        activity.finish();
                }
            }

            @Override
            public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
                // These progress and state callbacks only show toasts with the raw values. They
                // don't drive the progress bar, which downloadApk updates through its own
                // listener.
                AbToastUtil.showToast(activity, "onDownloadAppProgressChanged" + totalDataLen);
            }

            @Override
            public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {

                AbToastUtil.showToast(activity, "onDownloadAppStateChanged" + errorMsg);
            }
        },
                new YYBDownloadListener() {
                    @Override
                    public void onDownloadYYBStateChanged(String pkgName, int state, int errorCode, String errorMsg) {

                        AbToastUtil.showToast(activity, "onDownloadYYBStateChanged" + pkgName + errorMsg);
                    }

                    @Override
                    public void onDownloadYYBProgressChanged(String pkgName, long receiveDataLen, long totalDataLen) {
                        AbToastUtil.showToast(activity, "onDownloadYYBProgressChanged" + pkgName);
                    }

                    @Override
                    public void onCheckDownloadYYBState(String pkgName, int state, long receiveDataLen, long totalDataLen) {
                        AbToastUtil.showToast(activity, "onCheckDownloadYYBState" + pkgName);
                    }
                },
                null);

        // Starts the check; its answer comes back through onUpdateInfoReceived above.
        TMSelfUpdateManager.getInstance().checkSelfUpdate();

    }

    /**
     * @param
     * @Description: 弹出选择更新对话框
     */
    public static void choiceUpDateDialog(final Context context, final String dowloadUrl, final boolean isFinsih) {
        final Activity activity = (Activity) context;
        // No cancel listener is set, so dismissing the dialog with back neither finishes the
        // activity nor destroys the update manager.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setTitle("发现新版本");
        dialog.setMessage("应用版本已更新，请立即更新应用版本... ...");
        dialog.setPositiveButton("去更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadApk(context, dowloadUrl);
            }
        });
        // Declining always tears down the update manager, whether or not the activity is finished.
        dialog.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // When isFinsih is set, declining returns RESULT_OK to the caller before
                // closing it.
                if (isFinsih) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                // 取消
                TMSelfUpdateManager.getInstance().destroy();
            }
        });
        dialog.show();
    }

    /**
     * @param
     * @Description: 下载apk
     */
    public static void downloadApk(final Context context, final String dowloadUrl) {
        final Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        // The progress view is inflated once and shared: onStart places it in the dialog, and
        // onProgress updates its bar and text.
        final View upView = inflater.inflate(R.layout.filebrowser_uploading, null);

        final ProgressBar mPgBar;
        final TextView mTvProgress;

        mPgBar = (ProgressBar) upView.findViewById(R.id.pb_filebrowser_uploading);
        mTvProgress = (TextView) upView.findViewById(R.id.tv_filebrowser_uploading);

        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);

        // Request timeout of 20000 ms, that is, 20 seconds.
        mAbHttpUtil.setTimeout(20000);

        mAbHttpUtil.get(dowloadUrl, new AbFileHttpResponseListener() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                try {
                    // The percent is bytesWritten divided by one hundredth of totalSize. With
                    // totalSize 5000 and 2500 written, 5000/100 = 50 and 2500/50 = 50. A totalSize
                    // under 100 makes the divisor 0, and the ArithmeticException lands in the
                    // catch, which shows the error text. The bar line casts to int, so sizes are
                    // assumed to fit in an int.
                    mPgBar.setProgress((int) bytesWritten / ((int) totalSize / 100));
                    mTvProgress.setText("loading..." + bytesWritten / (totalSize / 100) + "/100");
                } catch (Exception e) {
                    mTvProgress.setText("DownloadAppError!");
                }
            }

            @Override
            public void onSuccess(int statusCode, File file) {
                super.onSuccess(statusCode, file);
                // The file must carry this app's package name and the same signatures as the
                // installed copy. Otherwise a toast reports that verification failed and nothing
                // is installed.
                if (!hasSameSigner(context, file)) {
                    AbToastUtil.showToast(context, "安装包校验失败!");
                    return;
                }
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // Hands the file to the system installer through ACTION_VIEW with the APK MIME
                // type, then finishes the current activity.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onStart() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                // Back and outside taps can't dismiss this dialog; only the "退出" (quit) button
                // closes it, and that button has no listener of its own.
                dialog.setTitle("发现新版本，正在更新发行软件...").setNegativeButton("退出", null).setView(upView);
                dialog.setCancelable(false);
                dialog.show();
                mTvProgress.setText("loading...");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Every failure shows the same toast, which asks the user to check the network.
                AbToastUtil.showToast(context, "访问接口失败，请检查网络!");
            }
        });

    }

    /**
     * Returns true only when the archive parses, names this app's package, carries at least one
     * signature, and has a signature array equal to the installed one element by element, in
     * order. A null file or a missing installed package gives false.
     */
    private static boolean hasSameSigner(Context context, File file) {
        if (file == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
