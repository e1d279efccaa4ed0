package com.garralio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.garralio.activity.MainActivity;
import com.garralio.server.StubServer;
import com.garralio.tools.Util;
import com.garralio.until.PalyUrl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** Runs every test against one server stand-in on loopback, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;
	private static int phones;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = StubServer.start();
		}
		PalyUrl.baseHostApi = server.hostApi();
		PalyUrl.setUrl("http://127.0.0.1:" + server.port() + "/");
		PalyUrl.setChatUrl(server.chatUrl());
	}

	/** MainActivity's chat socket and its timer are static: close them, so that no test leaves one running. */
	@After
	public void closeChat() throws Exception {
		MainActivity.resetChat();
		Timer timer = field(null, MainActivity.class, "timer");
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Util's request queue is static: each test ends by dropping the answers still on their way (run
	 * later, they would touch its screens in the next test's set-up) and the queue, so that the next
	 * test gets a new one and settle() waits for no answer that an earlier test left.
	 */
	@After
	public void dropPendingAnswers() throws Exception {
		RequestQueue queue = field(null, Util.class, "queue");
		if (queue != null) {
			queue.cancelAll(request -> true);
			queue.stop();
			Field f = Util.class.getDeclaredField("queue");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The host answer that LaunchActivity saves, for screens that a test opens directly. */
	protected static void useServer() {
		context().getSharedPreferences("server_api", Context.MODE_PRIVATE).edit()
				.putString("apiUrl", "http://127.0.0.1:" + server.port() + "/")
				.putString("chatUrl", server.chatUrl()).commit();
	}

	/** Points the app at a closed port, so that its requests fail as with no network; useServer() undoes it. */
	protected static void offline() {
		context().getSharedPreferences("server_api", Context.MODE_PRIVATE).edit()
				.putString("apiUrl", "http://127.0.0.1:1/").commit();
	}

	/** Registers a new phone account on the stand-in and stores it as the signed-in user; returns its id. */
	protected static String signIn() {
		useServer();
		String phone = String.format("139%08d", ++phones + (System.nanoTime() % 1000) * 10000);
		api("sendMessage", "modile=" + phone);
		String userid = api("phoneRegIster", "modile=" + phone + "&verifiability=" + server.smsCode(phone)
				+ "&password=123456").get("userid").getAsString();
		context().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("userid", userid)
				.putString("username", phone).putString("nickname", phone).commit();
		return userid;
	}

	/** Posts a form to the stand-in's endpoint, as the app does, and returns its answer. */
	protected static JsonObject api(String name, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
					+ "/index.php?r=APPApi/" + name).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(body);
			}
			return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds: network answers arrive from other threads. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, without running it, until a task (a network answer) is due on the main looper. */
	protected static void waitForAnswer() {
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until every request that the app sent has had its answer delivered. */
	protected static void settle() throws Exception {
		Set<?> out = field(field(null, Util.class, "queue"), RequestQueue.class, "mCurrentRequests");
		waitFor(() -> {
			synchronized (out) {
				return out.isEmpty();
			}
		});
	}
}
