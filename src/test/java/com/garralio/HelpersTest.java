package com.garralio;

import static org.junit.Assert.assertTrue;

import com.garralio.tools.ApiHelper;
import com.garralio.until.PlayMD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void signedUrlCarriesTimestampAndSignOverSortedParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", "5");
		String url = ApiHelper.makeUrl("http://b/", "api", params);
		String ts = params.get("ts");
		String expectedSign = PlayMD5.getMD5String("ts=" + ts + "&userid=5&YOUR_SIGN_SECRET");
		assertTrue(url, url.startsWith("http://b/api?"));
		assertTrue(url, url.endsWith("&sign=" + expectedSign));
		assertTrue(url, url.contains("userid=5") && url.contains("ts=" + ts));
	}
}
