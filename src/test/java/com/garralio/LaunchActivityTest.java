/*
 * Robolectric tests of LaunchActivity's start-up routing. After host discovery stores the API
 * address, the activity picks the next screen from the stored user and the channel meta-data; on a
 * first start it also uses an entry name inside the installed package file. Each test arranges
 * preferences, package info or a temporary zip, then launch() builds the activity, advances the
 * main looper by a second and takes the next started intent. Further tests cover a failing host
 * lookup, a host answer carrying an error code, and a version report that is sent once and again
 * after a failed attempt.
 */
package com.garralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garralio.activity.GamesActivity;
import com.garralio.activity.LaunchActivity;
import com.garralio.activity.MainActivity;
import com.garralio.activity.PhoneRegister_Activity;
import com.garralio.until.PalyUrl;
import com.garralio.until.PlayMD5;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LaunchActivityTest extends AppTestBase {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Idling for one second lets delayed start-up work run; the wait then polls until some intent
	 * has been started.
	 */
	private Intent launch() {
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowActivity shadow = shadowOf(activity);
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void newUserDiscoversHostThenRegisters() {
		Intent next = launch();
		assertEquals(PhoneRegister_Activity.class.getName(), next.getComponent().getClassName());
		// The address saved under apiUrl is the local server's, so discovery wrote its answer into
		// preferences.
		assertEquals("http://127.0.0.1:" + server.port() + "/", context().getSharedPreferences("server_api", Context.MODE_PRIVATE).getString("apiUrl", ""));
	}

	@Test
	public void storedUserGoesToMainScreen() {
		// commit writes synchronously, so the stored user is in place before the activity reads
		// it.
		context().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("userid", "7").commit();
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void hostAnswerWithErrorKeepsDefault() throws Exception {
		// An errcode in the answer leaves the URL unchanged even though the answer offers another.
		PalyUrl.init(context(), new JSONObject("{\"errcode\":\"10001\",\"url\":\"http://x/\",\"chat_url\":\"x:1\"}"));
		assertEquals("http://127.0.0.1:" + server.port() + "/", PalyUrl.getUrl());
	}

	/**
	 * Writes the channel name into the app's meta-data through the package manager shadow, so code
	 * reading the meta-data sees it.
	 */
	private static void channel(String name) {
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", name);
	}

	/** Makes the installed package one that holds this entry, as a first start sees it. */
	private void apkEntry(String name) throws Exception {
		File apk = temp.newFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry(name));
		}
		// Points sourceDir at the temporary zip; removing isFirstEnter makes the next start count
		// as the first.
		context().getApplicationInfo().sourceDir = apk.getPath();
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("isFirstEnter").commit();
	}

	@Test
	public void channelA001OpensMainScreenForNewUser() {
		channel("A001");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void packagedGameFirstLaunchLogsInAndOpensGame() throws Exception {
		String phone = "13700000011";
		api("sendMessage", "modile=" + phone);
		String id = api("phoneRegIster", "modile=" + phone + "&verifiability=" + server.smsCode(phone)
				+ "&password=123456").get("userid").getAsString();
		// The entry name joins a game id, the phone and the MD5 of the password with underscores;
		// here it names game 1 with the account just registered.
		apkEntry("META-INF/68game_1_" + phone + "_" + PlayMD5.getMD5String("123456"));
		Intent game = launch();
		assertEquals(GamesActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("方块消除", game.getStringExtra("game_name"));
		assertEquals(id, context().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userid", ""));
		// A cookie row named SID in gameid.db shows the login stored a session.
		assertTrue(context().openOrCreateDatabase("gameid.db", Context.MODE_PRIVATE, null)
				.rawQuery("select * from cookies where name = ?", new String[] {"SID"}).moveToNext());
	}

	@Test
	public void apkEntryWithoutAccountSkipsLoginAndUnknownGameFallsBack() throws Exception {
		// A zero phone and password mean no login: the game opens but no userid is saved. Game 999
		// is not known, so that start falls back to registration.
		apkEntry("META-INF/68game_2_0_0");
		Intent game = launch();
		assertEquals("星际射手", game.getStringExtra("game_name"));
		assertEquals("", context().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userid", ""));
		apkEntry("META-INF/68game_999_0_0");
		assertEquals(PhoneRegister_Activity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void unreadablePackageOnFirstLaunchOpensTheNextScreenOnce() throws Exception {
		// A package file that is not a zip must still lead to exactly one start; the second
		// getNextStartedActivity must return null.
		context().getApplicationInfo().sourceDir = temp.newFile().getPath(); // not a zip
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("isFirstEnter").commit();
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		assertEquals(PhoneRegister_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void play68ReportsVersionOnceAndAgainAfterFailedReport() {
		channel("play68");
		signIn();
		int before = server.downloads("1.0");
		// Port 1 on localhost makes the report fail, so downloadApkCount stays empty and the next
		// launch tries again.
		context().getSharedPreferences("server_api", Context.MODE_PRIVATE).edit().putString("apiUrl", "http://127.0.0.1:1/").commit();
		launch(); // the report fails; host discovery restores the stand-in's address
		assertEquals("", context().getSharedPreferences("config", Context.MODE_PRIVATE).getString("downloadApkCount", ""));
		assertEquals(before, server.downloads("1.0"));
		launch();
		// The second launch reports once: the server count grows by one and the version is stored,
		// so the third launch sends nothing.
		waitFor(() -> server.downloads("1.0") == before + 1);
		waitFor(() -> "1.0".equals(context().getSharedPreferences("config", Context.MODE_PRIVATE).getString("downloadApkCount", "")));
		launch();
		assertEquals(before + 1, server.downloads("1.0"));
	}

	@Test
	public void failedHostDiscoveryShowsToastAndStays() {
		// Pointing the host lookup at an unreachable port makes discovery fail; the activity shows
		// a toast and starts nothing.
		PalyUrl.baseHostApi = "http://127.0.0.1:1/index.php?r=APPApi/host";
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> "获取服务器失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
