/*
 * Robolectric tests of how JPush broadcasts become stored messages, badge counts and screens.
 * notify builds a notification broadcast with the typed payload as a JSON string nested inside the
 * EXTRA JSON. It then idles the main looper, so the receiver has run before the test reads a badge
 * or the Message table. The tests check the home badge, the forwarding of custom messages, the
 * message centre's counts by kind and its read marking, and the screen a message opens.
 */
package com.altator.zhice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.altator.zhice.etc.activity.CarLocate2Activity;
import com.altator.zhice.etc.activity.MessageActivity;
import com.altator.zhice.etc.activity.MessageShowActivity;
import com.altator.zhice.main.MainActivity;
import com.altator.zhice.model.Message;
import com.jauker.widget.BadgeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class MessagesTest extends AppTestBase {
	/**
	 * Context objects escaped for embedding inside the quoted extra string, which itself sits
	 * inside the EXTRA JSON.
	 */
	private static final String POSITION = "{\\\"lat\\\":\\\"22.817\\\",\\\"lng\\\":\\\"108.366\\\"}";
	private static final String MEDIA = "{\\\"mediaId\\\":\\\"77\\\"}";

	private static void notify(String title, int type, long time, String context) {
		Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").addCategory("com.altator.zhice")
				.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title)
				.putExtra("cn.jpush.android.ALERT", title + "内容");
		// Type 0 leaves out EXTRA entirely, so such a notification carries no typed payload.
		if (type > 0) {
			push.putExtra("cn.jpush.android.EXTRA", "{\"extra\":\"{\\\"terminalId\\\":1001,\\\"seq\\\":\\\"9\\\",\\\"time\\\":" + time
					+ ",\\\"type\\\":" + type + ",\\\"version\\\":\\\"110\\\",\\\"msgType\\\":1,\\\"context\\\":" + context + "}\"}");
		}
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the first BadgeView under the view. A hidden badge reads as empty, so zero unread and
	 * no badge look the same.
	 */
	private static String badge(View root) {
		BadgeView badge = viewsUnder(root, BadgeView.class).get(0);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void notificationsAreSavedAndCountedOnTheHomeBadge() throws Exception {
		MainActivity main = loggedIn();
		assertEquals("", badge(main.findViewById(R.id.content_frame)));
		// Two typed notifications count on the badge; the one without EXTRA does not.
		notify("车辆位置", 1, 1765700000000L, POSITION);
		notify("抓拍", 2, 1765700100000L, MEDIA);
		notify("无附加", 0, 0, null);
		assertEquals("2", badge(main.findViewById(R.id.content_frame)));

		// Both typed notifications are stored as unread (SHOW_STATE 1): the position one with its
		// lat, and the media one under MEDIA_ID 77.
		List<Message> saved = Message.find(Message.class, "SHOW_STATE=?", "1");
		assertEquals(2, saved.size());
		assertEquals("22.817", saved.get(0).getLat());
		assertEquals(1, Message.find(Message.class, "MEDIA_ID=?", "77").size());
	}

	@Test
	public void customMessagesArePassedOnAndOpeningANotificationShowsTheCentre() {
		// A custom message is passed on as the com.altator.zhice.image broadcast with its JSON
		// unchanged and limited to the app's own package; the last such broadcast is the one
		// checked.
		Intent custom = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.altator.zhice")
				.putExtra("cn.jpush.android.MESSAGE", "{\"type\":\"2\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(custom);
		shadowOf(Looper.getMainLooper()).idle();
		Intent passed = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.altator.zhice.image".equals(i.getAction())) passed = i;
		}
		assertEquals("{\"type\":\"2\"}", passed.getStringExtra("cn.jpush.android.MESSAGE"));
		assertEquals("com.altator.zhice", passed.getPackage());

		// Opening a notification starts the message centre.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.altator.zhice")
				.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "车辆位置"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void centreCountsByKindMarksAllReadAndListsEachKind() throws Exception {
		// Types 1 and 2 are counted on the car button, and type 4 on the system button.
		notify("车辆位置", 1, 1765700000000L, POSITION);
		notify("抓拍", 2, 1765700100000L, MEDIA);
		notify("系统通知", 4, 1765700200000L, "{}");
		MessageActivity centre = start(MessageActivity.class);
		assertEquals("1", badge(centre.findViewById(R.id.btnSystemMsg)));
		assertEquals("2", badge(centre.findViewById(R.id.btnCarMsg)));
		click(centre, R.id.btnCarMsg);
		// The car list shows the newest message first, sets result code 2, and marks its messages
		// read, which leaves only the system one unread.
		MessageShowActivity car = next(centre, MessageShowActivity.class);
		assertEquals(2, ((ListView) car.findViewById(R.id.mListView)).getCount());
		assertEquals("抓拍", rowText(car, R.id.mListView, 0, R.id.item_title));
		assertEquals(2, shadowOf(car).getResultCode());
		assertEquals(1, Message.find(Message.class, "SHOW_STATE=?", "1").size());
		// Row 1 is the position message, which opens the map screen with the coordinates as string
		// extras.
		clickRow(car, R.id.mListView, 1);
		Intent map = started(car, CarLocate2Activity.class);
		assertEquals("108.366", map.getStringExtra("lng"));

		MessageActivity again = start(MessageActivity.class);
		assertEquals("1", badge(again.findViewById(R.id.btnSystemMsg)));
		// Mark all read clears the remaining badge and leaves no unread row.
		click(again, R.id.tvBtnAllRead);
		assertEquals("", badge(again.findViewById(R.id.btnSystemMsg)));
		assertTrue(Message.find(Message.class, "SHOW_STATE=?", "1").isEmpty());
	}
}
