// Stand-in for the AndBase framework's AbDialogUtil (not served): real Android dialogs; removeDialog
// closes the one it showed last.
package com.ab.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ab.fragment.AbAlertDialogFragment.AbDialogOnClickListener;

public class AbDialogUtil {
	private static Dialog shown;

	public static void showAlertDialog(Context context, int icon, String title, String message) {
		show(new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).create());
	}

	public static void showAlertDialog(Context context, String title, String message) {
		show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).create());
	}

	public static void showAlertDialog(Context context, int icon, String title, String message,
			final AbDialogOnClickListener listener) {
		show(new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveClick();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeClick();
					}
				}).create());
	}

	public static void showProgressDialog(Context context, int indeterminateDrawable, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		show(dialog);
	}

	public static void removeDialog(Context context) {
		if (shown != null) {
			shown.dismiss();
			shown = null;
		}
	}

	private static void show(Dialog dialog) {
		shown = dialog;
		dialog.show();
	}
}
