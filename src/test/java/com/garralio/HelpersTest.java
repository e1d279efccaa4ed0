/*
 * Checks the URL signing of both makeUrl helpers: each adds a ts entry to the caller's map, then
 * ends the URL with a sign that is the MD5 of the key-sorted key=value pairs joined by "&",
 * followed by a secret. The query itself carries URL-encoded values.
 */
package com.garralio;

import static org.junit.Assert.assertTrue;

import com.garralio.tools.ApiHelper;
import com.garralio.until.PlayMD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void signedUrlCarriesTimestampAndSignOverSortedParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", "5");
		String url = ApiHelper.makeUrl("http://b/", "api", params);
		String ts = params.get("ts");
		// Keys appear in sorted order, ts before userid, with raw values, and the secret follows a
		// final "&".
		String expectedSign = PlayMD5.getMD5String("ts=" + ts + "&userid=5&YOUR_SIGN_SECRET");
		assertTrue(url, url.startsWith("http://b/api?"));
		assertTrue(url, url.endsWith("&sign=" + expectedSign));
		assertTrue(url, url.contains("userid=5") && url.contains("ts=" + ts));
	}

	/** Both helpers: keys sharing a first letter with "ts" sort whole, values reach the query encoded. */
	@Test
	public void signSortsWholeKeysAndQueryEncodesValues() throws Exception {
		String value = "a b&c=1+1 中";
		// Helper 0 is the tools class, which signs with one secret; helper 1 is the until class,
		// which signs with the other.
		for (int helper = 0; helper < 2; helper++) {
			HashMap<String, String> params = new HashMap<>();
			params.put("type", "1");
			params.put("title", value);
			String url = helper == 0 ? ApiHelper.makeUrl("http://b/", "api", params)
					: com.garralio.until.ApiHelper.makeUrl("http://b/", "api", params);
			// Comparing whole keys puts title before ts and ts before type. The value enters the
			// sign unencoded, while the query holds its UTF-8 URL-encoded form.
			String sign = PlayMD5.getMD5String("title=" + value + "&ts=" + params.get("ts") + "&type=1&"
					+ (helper == 0 ? "YOUR_SIGN_SECRET" : "YOUR_SIGN_KEY"));
			assertTrue(url, url.endsWith("&sign=" + sign));
			assertTrue(url, url.contains("title=" + URLEncoder.encode(value, "UTF-8")));
		}
	}
}
