/*
 * Logs in against the server on a background thread and saves the returned cookies to the local
 * SQLite cookie table. Both getCookie overloads post a form to PalyUrl.getUrl() plus a fixed
 * route. On HTTP 200 they clear stored cookies through MyCookieStore, then look up each cookie by
 * name in gameid.db and update or insert it. The static mycook field is shared by both overloads,
 * and only the username and password overload reports back, through Callback on the UI thread.
 */
package com.garralio.until;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpCookie {
	/**
	 * Shared by both overloads; each successful response assigns a new store and closes it after
	 * the cookie loop.
	 */
	private static MyCookieStore mycook;

	/**
	 * Sends the userinfo string to the autoRegister route. The method returns at once, gives the
	 * caller no result, and failures are only printed.
	 */
	public static void getCookie(final String userinfo, final Activity ctx){
		new Thread(new Runnable(){
			public void run() {
					// A fresh client is created per call, so its cookie store holds only cookies
					// set by this response.
					DefaultHttpClient $client = new DefaultHttpClient();
					HttpPost $post = new HttpPost(PalyUrl.getUrl() + "index.php?r=APPApi/autoRegister");
					System.out.println("请求地址：" + PalyUrl.getUrl() + "index.php?r=APPApi/autoRegister");
					List<NameValuePair> $pairs = new ArrayList<NameValuePair>();
					$pairs.add(new BasicNameValuePair("userinfo", userinfo));

					try {
						$post.setEntity(new UrlEncodedFormEntity($pairs));
						HttpResponse $response = $client.execute($post);

						System.out.println("请求的返回 值：" + $response.getStatusLine().getStatusCode());
						if($response.getStatusLine().getStatusCode()==200){

							List<Cookie> cookies=$client.getCookieStore().getCookies();
							mycook=new MyCookieStore(ctx);
							mycook.clearCookie();
							for (Cookie nowcookie : cookies) {
								// 日志中不输出cookie的值
								String cookueValue = nowcookie.getName() + ";domain="
										+ nowcookie.getDomain() + ";path:/;expires="
										+ nowcookie.getExpiryDate()
										+ ";";
								System.out.println("拿到的cookie值：" + cookueValue);
								// A helper is opened and closed for each cookie, so the lookup
								// does not keep the database open between iterations.
								MySQLiteHelper myHelper=new MySQLiteHelper(ctx,"gameid.db",null,1);
								SQLiteDatabase db=myHelper.getReadableDatabase();
								String mysql="select * from cookies where name = ?";
								HashMap<String,String> cookieData=new HashMap<String, String>();
								cookieData=myHelper.getById(db,mysql,new String[]{nowcookie.getName()});
								myHelper.close();

								// A non-empty row means a cookie with this name is already stored
								// and is updated by its "_id"; otherwise a new row is added. This
								// way a repeated name updates one row instead of adding another.
								if(cookieData!=null&&cookieData.size()!=0){
								//更新
									mycook.modifyCookie(cookieData.get("_id"), nowcookie);
								}else {
									//添加
									mycook.addCookie(nowcookie);
								}
							}
							mycook.close();
						}else if($response.getStatusLine().getStatusCode()==404){
							System.out.println("404");

						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

		}
		).start();
	}

	/**
	 * Sends username and password to the login route. On 200 the cookies are stored as in the
	 * other overload, then onFinish runs on the UI thread. Any exception, network or HTTP, ends in
	 * onException on the UI thread instead.
	 */
	public static void getCookie(final String name,final String userPwd,final Activity ctx,final Callback callback){
		new Thread(new Runnable(){
			public void run() {
				DefaultHttpClient $client = new DefaultHttpClient();
				HttpPost $post = new HttpPost(PalyUrl.getUrl() + "index.php?r=APPApi/login");
				System.out.println("请求地址：" + PalyUrl.getUrl() + "index.php?r=APPApi/login");
				List<NameValuePair> $pairs = new ArrayList<NameValuePair>();
				$pairs.add(new BasicNameValuePair("username", name));
				$pairs.add(new BasicNameValuePair("password", userPwd));

				try {
					$post.setEntity(new UrlEncodedFormEntity($pairs));
					HttpResponse $response = $client.execute($post);
					System.out.println("拿到的返回值："+$response.toString());
					int resultype=$response.getStatusLine().getStatusCode();
					System.out.println("请求的返回码：" + resultype);
					if ($response.getStatusLine().getStatusCode() == 200) {
						List<Cookie> cookies = $client.getCookieStore().getCookies();

						mycook=new MyCookieStore(ctx);
						mycook.clearCookie();
						for (Cookie cookie : cookies) {
							// 日志中不输出cookie的值
							String cookueValue = cookie.getName() + ";domain="
									+ cookie.getDomain() + ";path:/;expires="
								+ cookie.getExpiryDate()
									+ ";";
							System.out.println("拿到的cookie值：" + cookueValue);
							MySQLiteHelper myHelper=new MySQLiteHelper(ctx,"gameid.db",null,1);
							SQLiteDatabase db=myHelper.getReadableDatabase();
							String mysql="select * from cookies where name = ?";
							HashMap<String,String> cookieData=new HashMap<String, String>();
							cookieData=myHelper.getById(db,mysql,new String[]{cookie.getName()});
							myHelper.close();
							if(cookieData!=null&&cookieData.size()!=0){
								//更新
								mycook.modifyCookie(cookieData.get("_id"), cookie);
							}else {
								//添加
								mycook.addCookie(cookie);
							}

						}
						mycook.close();
						ctx.runOnUiThread(new Runnable(){
							public void run() {
								callback.onFinish();
							}
						});
					} else {
						// A non-200 status is turned into an exception so it goes through the
						// single catch below. For example, a 500 gives "HTTP 500" and then
						// onException.
						throw new IOException("HTTP " + resultype);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ctx.runOnUiThread(new Runnable(){
						public void run() {
							callback.onException();
						}
					});
				}
			}
		}
		).start();
	}
	/**
	 * Each login call posts at most one of these two methods, and it runs on the UI thread of the
	 * passed Activity.
	 */
	public interface Callback{
		public void onFinish();
		public void onException();
	}
}
