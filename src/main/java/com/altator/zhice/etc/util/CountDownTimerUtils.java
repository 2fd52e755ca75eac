/*
 * The caller starts it with start(). onTick then runs every countDownInterval milliseconds with
 * the time left, and onFinish restores the prompt once time is up.
 */
package com.altator.zhice.etc.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the "send the code again" text, which can't be clicked until the time is up.
 */
public class CountDownTimerUtils extends CountDownTimer {
	private final TextView textView;

	public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Repeated on every tick, so the text stays disabled even if something re-enabled it
		// during the count.
		textView.setClickable(false);
		// Integer division truncates. For example, 59,999 ms left shows 59.
		textView.setText(millisUntilFinished / 1000 + "秒后可重新发送");
	}

	@Override
	public void onFinish() {
		textView.setText("重新获取验证码");
		textView.setClickable(true);
	}
}
