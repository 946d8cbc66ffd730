/*
 * Robolectric tests drive MainActivity, PlaySoundActivity, FiltersActivity and ShareActivity
 * against the ApiServer that ApiStub shares per JVM for each set of switched-off filters. Because
 * those servers outlive single tests, tests that depend on the clip list clear it or use unique
 * bytes. signedIn waits for the stored token and next builds whatever activity was last started.
 * Playback is faked by ShadowMediaPlayer info keyed by clip URL, and the private fields
 * mediaPlayer, sounds and counter are reached by reflection.
 */
package com.syrafen.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syrafen.android.ApiStub;
import com.syrafen.android.R;
import com.syrafen.android.api.APIUrl;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import stubs.ApiServer;

/** Jobs 1, 4 to 6 and 8 to 11 against the API stub. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {
	private static String token() {
		// Null until getToken commits. A stored empty string still counts as signed in.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(APIUrl.ACCESS_TOKEN_KEY, null);
	}

	private static MainActivity signedIn() {
		// Waits for the token, so requests queued later on the client's single worker send it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ApiStub.await(() -> token() != null);
		return main;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Passes along the intent that from last started, so its extras reach the new activity.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static void awaitToast(String text) {
		ApiStub.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signInIsCarriedOnLaterCalls() {
		// The server is shared, so the list is emptied to get the "nothing found" toast.
		ApiStub.server().clips.clear();
		MainActivity main = signedIn();
		main.list(null);
		next(main, PlaySoundActivity.class);
		awaitToast("No sound files found");
	}

	@Test
	public void serverRefusesCallsWithoutSignIn() {
		ApiStub.server();
		// No MainActivity runs in this test and Robolectric starts each test with fresh
		// preferences, so no token exists and the list request is refused.
		Robolectric.buildActivity(PlaySoundActivity.class).setup();
		awaitToast("Problem on internet connection");
	}

	private static MainActivity recorded(byte[] wav) throws Exception {
		// Written where CSampler writes its WAV, in the external storage directory.
		Files.write(new File(Environment.getExternalStorageDirectory(), "record.wav").toPath(), wav);
		return signedIn();
	}

	@Test
	public void uploadStoresTheClip() throws Exception {
		ApiServer server = ApiStub.server();
		// The nanoTime suffix makes the bytes unique, so the match below cannot hit a clip left on
		// the shared server by another test.
		byte[] wav = ("RIFF" + System.nanoTime()).getBytes();
		MainActivity main = recorded(wav);
		main.upload(null);
		awaitToast("Uploaded successfully");
		assertTrue(server.clips.values().stream().anyMatch(b -> Arrays.equals(b, wav)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.share).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.remove).getVisibility());
	}

	@Test
	public void failedUploadToasts() throws Exception {
		ApiStub.server();
		MainActivity main = recorded(new byte[1]);
		// The client reads server_ip on every request, so moving it to port 1 after sign-in makes
		// only the upload fail to connect.
		System.setProperty("server_ip", "http://127.0.0.1:1/api/v1/");
		main.upload(null);
		awaitToast("Problem on internet connection");
	}

	@Test
	public void removeDeletesTheClipAndLinkCopiesIt() throws Exception {
		ApiServer server = ApiStub.server();
		MainActivity main = recorded(new byte[1]);
		main.upload(null);
		awaitToast("Uploaded successfully");
		main.remove(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.link).performClick();
		String link = main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
		// The clip id is the last path segment of the copied link.
		String id = link.substring(link.lastIndexOf('/') + 1);
		assertTrue(server.clips.containsKey(id));
		main.remove(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
		awaitToast("Removed successfully");
		assertFalse(server.clips.containsKey(id));
		// Removing the same clip again finds nothing on the server and ends in the failure toast.
		main.remove(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
		awaitToast("Problem on internet connection");
	}

	private static MediaPlayer player(PlaySoundActivity feed) {
		return ReflectionHelpers.getField(feed, "mediaPlayer");
	}

	private static DataSource clip(String id) {
		// Both the data source the feed should play and the key that ShadowMediaPlayer uses to
		// look up media info.
		return DataSource.toDataSource("http://127.0.0.1:" + ApiStub.server().port() + "/clips/" + id);
	}

	/** The feed of clips a (120 s) and b (60 s) from the list button, once the entry at counter plays. */
	private static PlaySoundActivity feed(int counter) {
		ApiServer server = ApiStub.server();
		server.clips.clear();
		server.clips.put("a", new byte[1]);
		server.clips.put("b", new byte[1]);
		// MediaInfo takes a duration and a preparation delay: 120 s and 60 s, both ready at once.
		ShadowMediaPlayer.addMediaInfo(clip("a"), new ShadowMediaPlayer.MediaInfo(120000, 0));
		ShadowMediaPlayer.addMediaInfo(clip("b"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// counter is a static field, so it is set before the feed is created to pick the starting
		// entry.
		ReflectionHelpers.setStaticField(PlaySoundActivity.class, "counter", counter);
		MainActivity main = signedIn();
		main.list(null);
		PlaySoundActivity feed = next(main, PlaySoundActivity.class);
		// Returns only once a player exists and has started, i.e. once the clip has been prepared.
		ApiStub.await(() -> player(feed) != null && player(feed).isPlaying());
		return feed;
	}

	@Test
	public void feedPlaysTheEntryAtCounter() {
		// Counter 1 gives b, the second entry, so the feed keeps the list in the order a, b.
		assertEquals(clip("b"), shadowOf(player(feed(1))).getDataSource());
	}

	private static FiltersActivity filters() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ApiStub.await(() -> token() != null);
		FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
		// Waits for the loading dialog to close, i.e. until the filter list has arrived.
		ApiStub.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return filters;
	}

	private static void back(Activity activity) {
		// A down and an up event, as a real key press sends.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void filtersFollowTheServer() {
		// With Gender and Geo off, location is disabled and the male choice only toasts.
		ApiStub.server("Gender", "Geo");
		FiltersActivity f = filters();
		assertFalse(f.findViewById(R.id.location).isEnabled());
		assertTrue(f.findViewById(R.id.language).isEnabled() && f.findViewById(R.id.topic).isEnabled()
				&& f.findViewById(R.id.family).isEnabled());
		f.findViewById(R.id.male).performClick();
		assertEquals("Coming soon !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backPostsTheChosenFilters() throws Exception {
		ApiServer server = ApiStub.server("Gender", "Geo");
		FiltersActivity f = filters();
		// child then wise leaves wise as the age, and happy tapped twice is chosen and then
		// cleared, so no sentiment is posted.
		for (int id : new int[] {R.id.child, R.id.wise, R.id.happy, R.id.happy})
			f.findViewById(id).performClick();
		((EditText) f.findViewById(R.id.topic)).setText("news");
		back(f);
		awaitToast("Filters saved");
		assertTrue(f.isFinishing());
		// The server keeps the posted filters under the token that sent them.
		JSONObject posted = new JSONObject(server.filters.get(token()));
		assertEquals(f.getString(R.string.wise), posted.get("age"));
		assertEquals("news", posted.get("topic"));
		assertEquals("0", posted.get("familyFriendly"));
		assertFalse(posted.has("sentiment") || posted.has("location") || posted.has("gender"));
	}

	@Test
	public void noFilterAllowedBackJustCloses() {
		// With every filter switched off, back only closes and posts nothing.
		ApiServer server = ApiStub.server(ApiServer.FILTERS);
		FiltersActivity f = filters();
		back(f);
		assertTrue(f.isFinishing());
		assertNull(server.filters.get(token()));
	}

	@Test
	public void feedMovesThroughEntriesAndSeeks() {
		PlaySoundActivity feed = feed(0);
		ImageView state = feed.findViewById(R.id.state);
		SeekBar bar = feed.findViewById(R.id.seekBar);
		// a drag to 25% lands at 30 s of the 120 s clip, and the times and bar go on from there
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(25);
		drag.onStopTrackingTouch(bar);
		// 30 s more reaches 60 s of 120 s, and 60000 * 100 / 120000 = 50 on the bar; remain shows
		// the full 2:00 length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("1:00 sec. 2:00 sec. 50", ((TextView) feed.findViewById(R.id.last)).getText() + " "
				+ ((TextView) feed.findViewById(R.id.remain)).getText() + " " + bar.getProgress());
		// stopPlay toggles: first a pause with the play icon, then a resume with the stop icon.
		feed.stopPlay(state);
		assertFalse(player(feed).isPlaying());
		assertEquals(R.drawable.play, shadowOf(state.getDrawable()).getCreatedFromResId());
		feed.stopPlay(state);
		assertTrue(player(feed).isPlaying());
		assertEquals(R.drawable.stop, shadowOf(state.getDrawable()).getCreatedFromResId());
		feed.next(null);
		assertEquals(clip("b"), shadowOf(player(feed)).getDataSource());
		feed.previous(null);
		assertEquals(clip("a"), shadowOf(player(feed)).getDataSource());
		// 120.1 s lets clip a run out from its start, and its completion moves on to b and plays
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120100));
		assertEquals(clip("b"), shadowOf(player(feed)).getDataSource());
		assertTrue(player(feed).isPlaying());
		// once the last entry ends, a drag and the play button find no player
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		drag.onStartTrackingTouch(bar);
		drag.onStopTrackingTouch(bar);
		// With no player left, a tap shows the play icon.
		feed.stopPlay(state);
		assertEquals(R.drawable.play, shadowOf(state.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void feedShowsPlayingOnlyOnceAClipIsPrepared() {
		PlaySoundActivity feed = feed(0);
		ImageView state = feed.findViewById(R.id.state);
		// b takes 5 s to prepare, which leaves the screen free meanwhile
		ShadowMediaPlayer.addMediaInfo(clip("b"), new ShadowMediaPlayer.MediaInfo(60000, 5000));
		feed.next(null);
		assertFalse(player(feed).isPlaying());
		assertEquals(R.drawable.play, shadowOf(state.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(player(feed).isPlaying());
		assertEquals(R.drawable.stop, shadowOf(state.getDrawable()).getCreatedFromResId());
		// Setting a's data source now throws, so previous leaves the play icon.
		ShadowMediaPlayer.addException(clip("a"), new IOException("unreachable"));
		feed.previous(null);
		assertEquals(R.drawable.play, shadowOf(state.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void feedLeftOtherThanByBackReleasesItsPlayer() {
		PlaySoundActivity feed = feed(0);
		MediaPlayer first = player(feed);
		// recreate destroys the activity without a back press, and the old player must end up
		// released (END).
		feed.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void shareChoicesSendTheLinkOut() throws Exception {
		ApiServer server = ApiStub.server();
		server.clips.clear();
		// Counter 0 with a single cleared-and-uploaded clip makes that clip the entry the feed
		// shows.
		ReflectionHelpers.setStaticField(PlaySoundActivity.class, "counter", 0);
		MainActivity main = recorded(new byte[1]);
		main.upload(null);
		awaitToast("Uploaded successfully");
		// Since the clips were cleared, the only key is the clip just uploaded.
		String url = "http://127.0.0.1:" + server.port() + "/clips/" + server.clips.keySet().iterator().next();
		main.share(null);
		Intent fromMain = shadowOf(main).getNextStartedActivity();
		assertEquals(url, fromMain.getStringExtra("url"));
		// Lets the feed's player prepare this clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		main.list(null);
		PlaySoundActivity feed = next(main, PlaySoundActivity.class);
		// Waits until the feed has loaded its list before sharing from it.
		ApiStub.await(() -> ReflectionHelpers.getField(feed, "sounds") != null);
		feed.share(null);
		assertEquals(url, shadowOf(feed).getNextStartedActivity().getStringExtra("url"));
		String encoded = Uri.encode(url);
		// Choices follow the layout order: 0 Facebook, 1 Twitter, 2 mail chooser, 3 link.
		assertTrue(choose(fromMain, 0).getDataString().endsWith("u=" + encoded));
		assertTrue(choose(fromMain, 1).getDataString().endsWith("url=" + encoded));
		Intent mail = choose(fromMain, 2).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));
		// The link choice starts nothing; it only fills the clipboard, which is checked next.
		assertNull(choose(fromMain, 3));
		assertEquals(url, main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
	}

	/** Taps share choice i, which closes the screen, and answers what it started. */
	private static Intent choose(Intent start, int i) {
		// Each choice finishes the screen, so every call builds a fresh one from the same intent.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
		// The root of the share layout sits under the content frame, and its children are the
		// choices.
		ViewGroup choices = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		choices.getChildAt(i).performClick();
		assertTrue(share.isFinishing());
		return shadowOf(share).getNextStartedActivity();
	}
}
