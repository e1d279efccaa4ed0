/*
 * Robolectric tests that drive the authorize-page and tid-store classes directly: each test starts
 * a real activity, plugs in a helper whose listener collects errors, and checks results through
 * fields and private members reached by reflection.
 */
package cn.sharesdk.framework.authorize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The first commit's own SDK files: Alipay's tid store and ShareSDK's authorize page parts. */
@RunWith(RobolectricTestRunner.class)
public class SdkFilesTest {
	/**
	 * JUnit builds a new instance per test, so each test gets its own activity and an empty error
	 * list.
	 */
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Throwable> errors = new ArrayList<>();
	private final AuthorizeHelper helper = new AuthorizeHelper() {
		public String getRedirectUri() { return "app://back"; }
		// The method reference turns onError into adding to errors, which is how tests read
		// failures.
		public AuthorizeListener getAuthorizeListener() { return errors::add; }
		public SSOListener getSSOListener() { return null; }
	};

	@Test
	public void tidKeepsNewTimeAndTidAfterRebuild() throws Exception {
		com.alipay.sdk.sys.b.a().a = act.getApplicationContext();
		Field single = com.alipay.sdk.tid.b.class.getDeclaredField("c");
		single.setAccessible(true);
		// Clearing the static field c makes the next a() build a new instance, as a fresh process
		// would.
		single.set(null, null);
		com.alipay.sdk.tid.b first = com.alipay.sdk.tid.b.a();
		// The test expects b_3 to hold the current millisecond time, cut to its low 40 bits, as
		// hex, within one minute.
		long now = System.currentTimeMillis() & 0xFFFFFFFFFFL;
		assertTrue(Math.abs(now - Long.parseLong(first.b_3, 16)) < 60000);
		first.a_4 = "tid-1";
		// The private a(Context) must persist a_4 and b_3, which the rebuilt instance reads back.
		Method save = com.alipay.sdk.tid.b.class.getDeclaredMethod("a", Context.class);
		save.setAccessible(true);
		save.invoke(first, act);
		single.set(null, null);
		com.alipay.sdk.tid.b again = com.alipay.sdk.tid.b.a();
		assertNotSame(first, again);
		assertEquals("tid-1", again.a_4);
		assertEquals(first.b_3, again.b_3);
	}

	@Test
	public void loadErrorStopsFinishesAndTellsListener() {
		boolean[] stopped = { false };
		WebView web = new WebView(act) {
			@Override
			public void stopLoading() {
				stopped[0] = true;
			}
		};
		// Code -2, the description and the URL must come out as "description (code): url".
		new b(new g(act, helper)) {}.onReceivedError(web, -2, "host lookup failed", "http://auth.example/");
		assertTrue(stopped[0]);
		assertTrue(act.isFinishing());
		assertEquals("host lookup failed (-2): http://auth.example/", errors.get(0).getMessage());
	}

	@Test
	public void progressBarSizedAndShownOnlyWhileLoading() {
		RegisterView page = new RegisterView(act);
		// With a full width of 600, progress 40 must size the bar to 600 * 40 / 100 = 240.
		d chrome = new d(page, 600);
		chrome.onProgressChanged(new WebView(act), 40);
		assertEquals(240, page.d_3.getLayoutParams().width);
		assertEquals(View.VISIBLE, page.d_3.getVisibility());
		// Both 0 and 100 count as not loading.
		for (int p : new int[] { 0, 100 }) {
			chrome.onProgressChanged(new WebView(act), p);
			assertEquals(View.GONE, page.d_3.getVisibility());
		}
		assertEquals(600, page.d_3.getLayoutParams().width);
	}

	@Test
	public void websiteLinkOpensTheAppsWebsiteString() {
		new c(new RegisterView(act)).onClick(new View(act));
		assertEquals(act.getString(com.garralio.R.string.ssdk_website), shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test
	public void ssoKeepsRequestCode() {
		f sso = new f(new e(helper)) {
			public void a() {
			}
		};
		sso.a(7);
		assertEquals(7, sso.b);
	}
}
