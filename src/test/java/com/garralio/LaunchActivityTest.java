package com.garralio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garralio.activity.LaunchActivity;
import com.garralio.activity.MainActivity;
import com.garralio.activity.PhoneRegister_Activity;
import com.garralio.until.PalyUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class LaunchActivityTest extends AppTestBase {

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
		assertEquals("http://127.0.0.1:" + server.port() + "/", PalyUrl.getUrl());
	}

	@Test
	public void storedUserGoesToMainScreen() {
		context().getSharedPreferences("userinfo", 0).edit().putString("userid", "7").commit();
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void hostAnswerWithErrorKeepsDefault() throws Exception {
		PalyUrl.init(context(), new JSONObject("{\"errcode\":\"10001\",\"url\":\"http://x/\",\"chat_url\":\"x:1\"}"));
		assertEquals("http://www.host.example/", PalyUrl.getUrl());
	}
}
