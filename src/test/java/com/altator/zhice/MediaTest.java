/*
 * Robolectric tests of the remote photo and video screens, the album, and the photo and video
 * viewers. After a shot is sent, the remote photo screen queries control/shootstatus repeatedly. A
 * push on the com.altator.zhice.image broadcast, a failure push, or running out of attempts ends
 * these queries. The tests move the main looper's virtual clock and also sleep in real time, so
 * requests made off the main thread can finish. The album tests load more pages by pulling up and
 * reload by pulling down on each of its three tabs, and check that a failed refresh always hides
 * its header.
 */
package com.altator.zhice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.altator.zhice.etc.activity.AlbumActivity;
import com.altator.zhice.etc.activity.RemotePictureActivity;
import com.altator.zhice.etc.activity.RemoteVideoActivity;
import com.altator.zhice.etc.activity.ShowPhotoActivity;
import com.altator.zhice.etc.activity.ShowVideoActivity;
import com.altator.zhice.main.MainActivity;

import cn.jzvd.demo.CustomView.MyJzvdStd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.Callable;

public class MediaTest extends AppTestBase {

	/**
	 * Condition met once the map holds exactly one marker.
	 */
	private static Callable<Boolean> markerShown(final android.app.Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() { return markers(a).size() == 1; }
		};
	}

	/**
	 * Sends the same broadcast that incoming custom push messages are forwarded to, with the
	 * message JSON as its only extra.
	 */
	private static void push(android.app.Activity screen, String message) {
		screen.sendBroadcast(new Intent("com.altator.zhice.image").putExtra("cn.jpush.android.MESSAGE", message));
	}

	@Test
	public void remotePhotoIsPolledUntilDoneThenShownAndSaved() throws Exception {
		MainActivity main = loggedIn();
		click(main, R.id.imgBtnRemotePicture);
		final RemotePictureActivity photo = next(main, RemotePictureActivity.class);
		// Once the marker appears, a status query must have been served, and the marker's snippet
		// must begin with the address.
		click(photo, R.id.imgBtnTakePicture);
		waitFor(markerShown(photo));
		assertTrue(backend.served().contains("control/shootstatus"));
		assertTrue(markers(photo).get(0).getSnippet().startsWith("广西南宁市青秀区民族\r\n大道100号"));
		final ImageView picture = (ImageView) photo.findViewById(R.id.imgPicture);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return picture.getDrawable() != null; }
		});

		// A long press offers saving. Item 0 saves the picture, and the toast ends with the saved
		// file's path, which must name a non-empty file.
		picture.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("照片已保存到"); }
		});
		String path = org.robolectric.shadows.ShadowToast.getTextOfLatestToast().substring("照片已保存到".length());
		assertTrue(new java.io.File(path).length() > 0);
	}

	/** The remote photo screen of a logged-in user once a shot is sent and its seq is known. */
	private RemotePictureActivity shotSent() throws Exception {
		// Waits only until the private G_seq field is set, so the caller can address a push to
		// this shot.
		loggedIn();
		final RemotePictureActivity photo = start(RemotePictureActivity.class);
		click(photo, R.id.imgBtnTakePicture);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ReflectionHelpers.getField(photo, "G_seq") != null; }
		}, 1);
		return photo;
	}

	@Test
	public void pollEndsOnThePushOnAFailedShotAndWhenTheAttemptsRunOut() throws Exception {
		RemotePictureActivity photo = shotSent();
		// A type 1 push whose nested context names this shot's G_seq as mediaId shows the marker
		// before any status query is served.
		push(photo, "{\"type\":\"1\",\"context\":\"{\\\"mediaId\\\":\\\"" + ReflectionHelpers.getField(photo, "G_seq") + "\\\"}\"}");
		waitFor(markerShown(photo), 1);
		assertTrue(!backend.served().contains("control/shootstatus"));

		// A type 2 push reports the shot as failed. Idling 20 seconds then runs any tasks
		// scheduled in that span before the next shot starts.
		click(photo, R.id.imgBtnTakePicture);
		push(photo, "{\"type\":\"2\"}");
		waitForToast("您的拍照失败");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));

		click(photo, R.id.imgBtnTakePicture);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return org.robolectric.shadows.ShadowToast.showedToast("请重试"); }
		}, 2000);
		// With no push, the queries go on until the retry toast shows. The real sleeps let
		// requests running off the main thread reach the backend before the count is taken and
		// after 60 more seconds of looper time; an unchanged count shows that querying stopped.
		Thread.sleep(200);
		int served = backend.served().size();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		Thread.sleep(100);
		assertEquals(served, backend.served().size());
	}

	@Test
	public void aStatusQueryThatFailsWaitsTenSecondsForTheNext() throws Exception {
		RemotePictureActivity photo = shotSent();
		// With the backend down, every status query fails. Fifteen seconds of looper time pass in
		// all: 10 seconds, then 50 steps of 100 ms, each followed by a real 20 ms sleep so failed
		// requests can post their results before the clock moves on. The assertion pins iCheckTime
		// at 9 after that span.
		backend.stop();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		for (int i = 0; i < 50; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(9, (int) ReflectionHelpers.<Integer>getField(photo, "iCheckTime"));
	}

	@Test
	public void remoteVideoIsSetUpInThePlayer() throws Exception {
		MainActivity main = loggedIn();
		click(main, R.id.imgBtnRemoteVideo);
		RemoteVideoActivity video = next(main, RemoteVideoActivity.class);
		// The video shot ends with a marker and a visible player whose data source is the clip
		// URL.
		click(video, R.id.imgBtnTakeVideo);
		waitFor(markerShown(video));
		MyJzvdStd player = (MyJzvdStd) video.findViewById(R.id.imgShow);
		assertTrue(shown(player));
		assertEquals("https://iot.example:5050/media/clip1.mp4", player.jzDataSource.getCurrentUrl());
	}

	/**
	 * The list view is found again from the container on each call, because each tab shows its own
	 * list view there.
	 */
	private static AbsListView albumList(AlbumActivity album) {
		return findList(album.findViewById(R.id.container));
	}

	/** A pull up past the last page ends its spinner, and a pull down after it asks for the first page again. */
	private void pullPastTheLastPage(AlbumActivity album) throws Exception {
		// A pull with false is a pull up, which on the last page only hides the footer. The helper
		// then counts media list requests, so it can tell that the pull down sent a new one.
		final AbPullToRefreshView list = (AbPullToRefreshView) album.findViewById(R.id.list);
		pull(list, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return !shown(list.getFooterView()); }
		});
		final int asked = Collections.frequency(backend.served(), "car/media/list");
		pull(list, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return Collections.frequency(backend.served(), "car/media/list") > asked; }
		});
	}

	private static View row(AbsListView list, int position, int viewId) {
		return list.getAdapter().getView(position, null, list).findViewById(viewId);
	}

	@Test
	public void albumPagesDeletesAndOpensPhotosAndVideos() throws Exception {
		MainActivity main = loggedIn();
		click(main, R.id.imgBtnAlbum);
		final AlbumActivity album = next(main, AlbumActivity.class);
		final AbsListView photos = albumList(album);
		// The first page holds 10 rows, and a pull up adds a second page of 2. The pull down
		// inside pullPastTheLastPage reloads and leaves the first page of 10 again.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return photos.getCount() == 10; }
		});
		assertEquals("民族大道112号", ((android.widget.TextView) row(photos, 0, R.id.text2)).getText().toString());
		pull(album.findViewById(R.id.list), false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return photos.getCount() == 12; }
		});
		pullPastTheLastPage(album);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return photos.getCount() == 10; }
		});

		// Deleting row 0 asks for confirmation. Accepting calls car/media/del and drops the row,
		// so the new row 0 is the second photo.
		row(photos, 0, R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return photos.getCount() == 9; }
		});
		assertTrue(backend.served().contains("car/media/del"));

		// The viewer intent carries that second photo's URL and address suffix.
		row(photos, 0, R.id.image).performClick();
		Intent shown = started(album, ShowPhotoActivity.class);
		assertEquals("https://iot.example:5050/media/photo2.png", shown.getStringExtra("url"));
		assertEquals("民族大道111号", shown.getStringExtra("addressSuf"));

		click(album, R.id.tab_2);
		final AbsListView videos = albumList(album);
		// Requiring a list other than the photo list keeps the wait from passing on the old tab's
		// view.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return videos != photos && videos.getCount() == 2; }
		});
		row(videos, 0, R.id.image).performClick();
		assertEquals("https://iot.example:5050/media/clip1.mp4", started(album, ShowVideoActivity.class).getStringExtra("playurl"));
		pullPastTheLastPage(album);

		// Tab 3 has no count assertion; only that its list is new and that paging past the end
		// behaves are checked.
		click(album, R.id.tab_3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return albumList(album) != videos; }
		});
		pullPastTheLastPage(album);
	}

	@Test
	public void aPullDownThatFailsEndsTheRefreshOnEveryTab() throws Exception {
		MainActivity main = loggedIn();
		click(main, R.id.imgBtnAlbum);
		AlbumActivity album = next(main, AlbumActivity.class);
		// With the token set to "ended", every refresh fails, and the pull header on each tab must
		// be hidden afterwards.
		app().token = "ended";
		for (int tab : new int[] { R.id.tab_1, R.id.tab_2, R.id.tab_3 }) {
			click(album, tab);
			final AbPullToRefreshView list = (AbPullToRefreshView) album.findViewById(R.id.list);
			pull(list, true);
			waitFor(new Callable<Boolean>() {
				public Boolean call() { return !shown(list.getHeaderView()); }
			});
		}
	}

	@Test
	public void viewersShowWhatTheyWereGivenWithThePlaceWhenThereIsOne() {
		// With a place, the marker snippet is the address prefix, the suffix and the time joined
		// with no separators. A latitude of 0.0 counts as no place and hides the map.
		Intent photo = new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class)
				.putExtra("url", "https://iot.example:5050/media/photo1.png").putExtra("lat", 22.818).putExtra("lng", 108.367)
				.putExtra("addressPre", "广西南宁市").putExtra("addressSuf", "民族大道").putExtra("time", "2026-12-14 09:01:00");
		ShowPhotoActivity withPlace = start(ShowPhotoActivity.class, photo);
		assertEquals("广西南宁市民族大道2026-12-14 09:01:00", markers(withPlace).get(0).getSnippet());
		ShowPhotoActivity noPlace = start(ShowPhotoActivity.class, photo.putExtra("lat", 0.0));
		assertEquals(View.INVISIBLE, noPlace.findViewById(R.id.map).getVisibility());

		// The video viewer plays the playurl extra, not the url one, and still marks the place.
		Intent video = new Intent(RuntimeEnvironment.getApplication(), ShowVideoActivity.class)
				.putExtra("url", "https://iot.example:5050/media/clip1.png").putExtra("playurl", "https://iot.example:5050/media/clip1.mp4")
				.putExtra("lat", 22.818).putExtra("lng", 108.367).putExtra("addressPre", "广西").putExtra("addressSuf", "南宁").putExtra("time", "t");
		ShowVideoActivity player = start(ShowVideoActivity.class, video);
		assertEquals("https://iot.example:5050/media/clip1.mp4", ((MyJzvdStd) player.findViewById(R.id.imgVideo)).jzDataSource.getCurrentUrl());
		assertNotNull(markers(player).get(0));
	}
}
