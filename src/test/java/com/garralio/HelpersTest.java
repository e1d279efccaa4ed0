package com.garralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garralio.tools.ApiHelper;
import com.garralio.tools.Util;
import com.garralio.until.Phone;
import com.garralio.until.PlayMD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void emptyTakesEveryTypeCallersPass() {
		assertTrue(Util.empty(null));
		assertTrue(Util.empty(""));
		assertFalse(Util.empty("12"));
		assertTrue(Util.empty(0));
		assertTrue(Util.empty(0f));
		assertFalse(Util.empty(3));
		assertFalse(Util.empty(2.5f));
	}

	@Test
	public void getRequestUrlAppendsWithQuestionMarkOrAmpersand() {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("gameid", "7");
		params.put("version", "1");
		assertEquals("http://h/play/x?gameid=7&version=1", Util.getGetRequestUrl("http://h/play/x", params));
		assertEquals("http://h/p?a=b&gameid=7&version=1", Util.getGetRequestUrl("http://h/p?a=b", params));
	}

	@Test
	public void passwordDigestIsLowercaseHexMd5() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", PlayMD5.getMD5String("123456"));
	}

	@Test
	public void phoneNumberMustBeElevenDigitMobile() {
		assertTrue(Phone.isPhoneNumberValid("13812345678"));
		assertFalse(Phone.isPhoneNumberValid("12812345678"));
		assertFalse(Phone.isPhoneNumberValid("1381234567"));
	}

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
