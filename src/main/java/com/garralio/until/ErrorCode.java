/*
 * Maps server error codes to Chinese user messages and shows the match as a short Toast. Codes not
 * in the table, including null, show nothing.
 */
package com.garralio.until;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ErrorCode {
	//10001	非法请求
public static void ErrorShow(String errorCode,Context ctx){
	Map<String,String> cmap = new HashMap<String, String>();
	cmap.put("10001","非法请求");
	cmap.put("40001","用户名必须");
	cmap.put("40002","密码必填");
	cmap.put("40003","该用户不存在");
	cmap.put("40004","密码错误");
	cmap.put("40005","用户名格式不正确，请输入6-12位数字字母_组合");
	cmap.put("40006","该用户已被注册，请您重新输入。");
	cmap.put("40007","两次密码输入不一致");
	cmap.put("40008","参数错误");
	cmap.put("40009","openid必须");
	cmap.put("40010","没有更多了");
	cmap.put("40011","用户id必须");
	cmap.put("40012","昵称必须");
	cmap.put("40013","昵称已存在，请您重新输入");
	cmap.put("40014","手机号码必须");
	cmap.put("40015","手机号码已存在，请您重新输入");
	cmap.put("40016","手机号码格式不正确");
	cmap.put("40017","游戏分类id必须");
	cmap.put("40018","请输入关键字");
	cmap.put("40019","游戏id必须");
	// Code 40020 has no entry, so it shows no Toast.
	cmap.put("40021","游戏id不存在");
	cmap.put("40022","联系方式最长为64个字符");
	cmap.put("40023","请选择正确的性别");
	cmap.put("40024","礼包卡号已经领取完毕！");
	cmap.put("40025","礼包id必须");
	cmap.put("40026","消息分类id必须");
	cmap.put("40027","消息id必须");
	// This has the same text as 40026, and 40039 and 40040 also share one message.
	cmap.put("40028","消息分类id必须");
	cmap.put("40029","接收者id不能为空");
	cmap.put("40030","发送者id不能为空");
	cmap.put("40031","活动id必填");
	cmap.put("40032","活动id不存在");
	cmap.put("40033","您无权操作此消息");
	cmap.put("40034","消息id不存在");
	cmap.put("40035","商品单价不能小于或等于0元");
	cmap.put("40036","商品数量不能小于1");
	cmap.put("40037","商品id必须");
	cmap.put("40038","商品名称必须");
	cmap.put("40039","游戏区服id必填");
	cmap.put("40040","游戏区服id必填");

	String promessage = null;
	Set keys = cmap.keySet();
	Iterator keyIt = keys.iterator();
	while(keyIt.hasNext()){
		String mykey = keyIt.next().toString();
		if(mykey.equals(errorCode)){
			promessage = cmap.get(mykey);
			break;
		}
	}
	// A null message means the code was not in the table, and that case stays silent.
	if(promessage != null){
		Toast.makeText(ctx,promessage,Toast.LENGTH_SHORT).show();
	}
}
}
