/*
 * Reads the title extra to decide which messages to load, loads them from the Sugar ORM table,
 * saves each one back as read, and sets the result code before the list is shown. Item clicks look
 * a message up by list position in the same list the adapter shows, so both must stay the same
 * list.
 */
package com.altator.zhice.etc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altator.zhice.R;
import com.altator.zhice.model.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists one kind of message, newest first, and marks them read: 车辆消息 (TYPE 1, 2, 3) or
 * 系统消息 (the rest). Returns 1 for system and 2 for car messages. A car message that holds a
 * position opens it on the map.
 */
public class MessageShowActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.im_message_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		findViewById(R.id.imgBtnFinish).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The title does two jobs: it is the header and it picks the filter. Any other title, null
		// included, gives the system messages.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tvTitle)).setText(title);

		boolean car = "车辆消息".equals(title);
		// Both clauses bind the same three values; the car clause matches TYPE 1, 2 or 3 and the
		// other excludes exactly those, so the two screens split the table between them. The nulls
		// are the group-by and limit arguments, so every matching row is returned.
		final List<Message> messages = Message.find(Message.class,
				car ? "TYPE = ? or TYPE = ? or TYPE = ?" : "TYPE <> ? and TYPE <> ? and TYPE <> ?",
				new String[] { "1", "2", "3" }, null, "TIME DESC", null);
		// One save per row, done as soon as the screen opens, not when a row is tapped.
		for (Message message : messages) {
			message.setShowState(false);
			message.save();
		}
		// Set before the user does anything, so the caller receives it however the screen is
		// closed, Back included.
		setResult(car ? 2 : 1);

		ListView mListView = (ListView) findViewById(R.id.mListView);
		mListView.setAdapter(new MessageAdapter(this, messages));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes messages directly because the adapter was built on this very
				// list.
				Message message = messages.get(position);
				// Only lat is checked. A null or empty lat means the message has no position and
				// the tap does nothing; lng is passed on unchecked.
				if (message.getLat() != null && !message.getLat().equals("")) {
					Intent intent = new Intent(MessageShowActivity.this, CarLocate2Activity.class);
					intent.putExtra("lat", message.getLat());
					intent.putExtra("lng", message.getLng());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds each row from one Message: its title, its formatted time and its alert text.
	 */
	private static class MessageAdapter extends ArrayAdapter<Message> {
		/**
		 * SimpleDateFormat is not thread-safe, and this instance is used only inside getView.
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

		MessageAdapter(Context context, List<Message> messages) {
			super(context, R.layout.my_message_item, messages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Message message = getItem(position);
			// A new row is inflated on every call and convertView is not reused. getTime is read
			// as epoch milliseconds, as Date(long) expects.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.my_message_item, null);
			((TextView) view.findViewById(R.id.item_title)).setText(message.getTitle());
			((TextView) view.findViewById(R.id.item_time)).setText(format.format(new Date(message.getTime())));
			((TextView) view.findViewById(R.id.item_text)).setText(message.getAlert());
			return view;
		}
	}
}
