/*
 * Builds signed request URLs. makeUrl adds a timestamp to the caller's parameter map. makeSign
 * hashes the parameters, sorted by key, together with a fixed suffix using MD5. makeParasStr turns
 * the same map into a URL-encoded query string, and the sign is appended last as its own
 * parameter.
 */
package com.garralio.tools;

import com.garralio.until.CommonTool;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ApiHelper {
	private static String apiUrl = "http://api.example";

	public static String makeUrl(String uri, HashMap<String, String> paramsMap){
		return makeUrl(apiUrl, uri, paramsMap);
	}

	public static String makeUrl(String baseUrl, String uri, HashMap<String, String> paramsMap){
		
		// Writes into the caller's map, which gains a millisecond "ts" entry that is both signed
		// and sent; reusing the map overwrites the old ts.
		paramsMap.put("ts", Long.toString(new Timestamp(System.currentTimeMillis()).getTime()));

		String sign = makeSign(paramsMap);

		String paramsStr = makeParasStr(paramsMap);
		
		String url =  String.format("%s%s?%s",
				baseUrl, uri,
				paramsStr + "&sign=" + sign);
		return url;
		
	}

	public static String makeSign(HashMap<String, String> paramsMap){

		// Sorting by key makes the sign independent of HashMap order, e.g. {b=2, a=1} gives
		// "a=1&b=2&" before the suffix.
		ArrayList<Map.Entry<String,String>> list = new ArrayList<Map.Entry<String,String>>(paramsMap.entrySet());  
		Collections.sort(list, new Comparator<Map.Entry<String,String>>(){  
			public int compare(Map.Entry<String,String> o1,Map.Entry<String,String> o2)
			{  
			    return o1.getKey().compareTo(o2.getKey());  
			}   								
		});
		
		
		String signSource = "";
		for(Map.Entry<String, String> entry:list){
			signSource+=entry.getKey()+"="+entry.getValue()+"&";;
		}
		signSource+="YOUR_SIGN_SECRET";
		
		return CommonTool.md5(signSource);
	}
	
	public static String makeParasStr(HashMap<String, String> paramsMap){
		
		ArrayList<Map.Entry<String,String>> list = new ArrayList<Map.Entry<String,String>>(paramsMap.entrySet());
		
		String query = "";
		String separator = "";
		for(Map.Entry<String, String> entry:list){
			// Values are URL-encoded here but signed raw, and pairs follow HashMap iteration order
			// rather than the sorted order used for the sign.
			query+=separator+entry.getKey()+"="+CommonTool.urlEncode(entry.getValue());
			// The separator turns into "&" after the first pair, so the query has no leading "&";
			// an empty map gives an empty string.
			if(separator == "") separator = "&";
		}
		
		return query;
	}

}
