/*
 * Builds signed request URLs. makeUrl adds a millisecond "ts" timestamp to the caller's map, signs
 * the whole map with makeSign, serializes it with makeParasStr, and then appends "&sign=". The
 * timestamp is added before signing, so the signature covers it.
 */
package com.garralio.until;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiHelper {
	private static String apiUrl="http://api.example";
	
	/**
	 * Uses the class's default base URL.
	 */
	public static String makeUrl(String uri,HashMap<String, String> params){
		return makeUrl(apiUrl,uri,params);
	}
	public static String makeUrl(String baseUrl,String uri,HashMap<String, String> params){
		// This writes into the caller's map, so reusing the same map for a second call replaces
		// the earlier ts value.
		params.put("ts", Long.toString(new Timestamp(System.currentTimeMillis()).getTime()));//添加时间戳
		//1首先生成签名
		String sign=makeSign(params);
		//2其次生成参数字符串
		String pstr=makeParasStr(params);
		//3最终生成URL
		return String.format("%s%s?%s",baseUrl,uri,pstr+"&sign="+sign);
	}

	/**
	 * Keys are sorted so the signature does not depend on HashMap order. Each pair becomes
	 * "key=value&" with the raw value, so {b=2,a=1} gives "a=1&b=2&" before the fixed key is
	 * appended and the result is MD5-hashed.
	 */
	public static String makeSign(HashMap<String, String> params){
		String signSrc="";
		List<Map.Entry<String,String>> paraentry=new ArrayList<Map.Entry<String,String>>(params.entrySet());
		Collections.sort(paraentry, new Comparator<Map.Entry<String,String>>() {
			@Override
			public int compare(Map.Entry<String, String> lhs,
					Map.Entry<String, String> rhs) {
			  return lhs.getKey().compareTo(rhs.getKey());
			}
		});
		for(Map.Entry<String,String> one:paraentry){
			signSrc+=one.getKey()+"="+one.getValue()+"&";
		}
		String signStr=CommonTool.md5(signSrc+"YOUR_SIGN_KEY");//秘要
		return signStr;
	} 
	
	/**
	 * Pairs follow HashMap iteration order, not sorted order. Values are URL-encoded and "&" goes
	 * only between pairs, so an empty map gives "".
	 */
	public static String makeParasStr(HashMap<String, String> params){
		String str="";
		List<Map.Entry<String,String>> paraentry=new ArrayList<Map.Entry<String,String>>(params.entrySet());
		String sp="";
		for(Map.Entry<String,String> one:paraentry){
			str+=sp+one.getKey()+"="+CommonTool.urlEncode(one.getValue());
			// sp starts as the same "" literal, so this reference check is true only on the first
			// pass.
			if(sp==""){sp="&";}
		}
		return str;
	}

}
