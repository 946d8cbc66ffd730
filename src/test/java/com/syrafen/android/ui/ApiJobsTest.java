package com.syrafen.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import com.syrafen.android.ApiStub;
import com.syrafen.android.R;
import com.syrafen.android.api.APIUrl;
import java.io.File;
import java.nio.file.Files;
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

/** Jobs 1, 4, 5, 8, 10 and 11 against the API stub. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {
	private static String token() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(APIUrl.ACCESS_TOKEN_KEY, null);
	}

	private static MainActivity signedIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ApiStub.await(() -> token() != null);
		return main;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static void awaitToast(String text) {
		ApiStub.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signInIsCarriedOnLaterCalls() {
		ApiStub.server().clips.clear();
		MainActivity main = signedIn();
		main.list(null);
		next(main, PlaySoundActivity.class);
		awaitToast("No sound files found");
	}

	@Test
	public void serverRefusesCallsWithoutSignIn() {
		ApiStub.server();
		Robolectric.buildActivity(PlaySoundActivity.class).setup();
		awaitToast("Problem on internet connection");
	}

	private static MainActivity recorded(byte[] wav) throws Exception {
		Files.write(new File(Environment.getExternalStorageDirectory(), "record.wav").toPath(), wav);
		return signedIn();
	}

	@Test
	public void uploadStoresTheClip() throws Exception {
		ApiServer server = ApiStub.server();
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
		String id = link.substring(link.lastIndexOf('/') + 1);
		assertTrue(server.clips.containsKey(id));
		main.remove(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
		awaitToast("Removed successfully");
		assertFalse(server.clips.containsKey(id));
		main.remove(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
		awaitToast("Problem on internet connection");
	}

	@Test
	public void feedPlaysTheEntryAtCounter() {
		ApiServer server = ApiStub.server();
		server.clips.clear();
		server.clips.put("a", new byte[1]);
		server.clips.put("b", new byte[1]);
		ReflectionHelpers.setStaticField(PlaySoundActivity.class, "counter", 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + server.port() + "/clips/b"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		MainActivity main = signedIn();
		main.list(null);
		PlaySoundActivity feed = next(main, PlaySoundActivity.class);
		ApiStub.await(() -> {
			MediaPlayer player = ReflectionHelpers.getField(feed, "mediaPlayer");
			return player != null && player.isPlaying();
		});
	}

	private static FiltersActivity filters() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ApiStub.await(() -> token() != null);
		FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
		ApiStub.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return filters;
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void filtersFollowTheServer() {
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
		for (int id : new int[] {R.id.child, R.id.wise, R.id.happy, R.id.happy})
			f.findViewById(id).performClick();
		((EditText) f.findViewById(R.id.topic)).setText("news");
		back(f);
		awaitToast("Filters saved");
		assertTrue(f.isFinishing());
		JSONObject posted = new JSONObject(server.filters.get(token()));
		assertEquals(f.getString(R.string.wise), posted.get("age"));
		assertEquals("news", posted.get("topic"));
		assertEquals("0", posted.get("familyFriendly"));
		assertFalse(posted.has("sentiment") || posted.has("location") || posted.has("gender"));
	}

	@Test
	public void noFilterAllowedBackJustCloses() {
		ApiServer server = ApiStub.server(ApiServer.FILTERS);
		FiltersActivity f = filters();
		back(f);
		assertTrue(f.isFinishing());
		assertNull(server.filters.get(token()));
	}
}
