/*
 * Shows a list of activities fetched page by page from the server's activityList API, with
 * pull-to-refresh and pull-to-load. getData always fetches the first page, and onLoadMore fetches
 * the page held in the static page field. Both parse each JSON entry into an ActivityEntity,
 * append it to the shared activityList and pass that list to showListView. showListView creates
 * the adapter only while none exists and otherwise hands the list to it. After each successful
 * reply, page holds the server's page plus one, and onLoadMore keeps loading while page does not
 * exceed countPage.
 */
package com.garralio.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.data.ActivityEntity;
import com.garralio.tools.Activ_Adapter;
import com.garralio.tools.Tool;
import com.garralio.tools.Util;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.ErrorCode;
import com.garralio.until.IsTime;
import com.garralio.until.PalyUrl;
import com.garralio.until.tibarHerght;
import com.garralio.view.XListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_shequ extends Fragment implements  XListView.IXListViewListener {
private LinearLayout shequ_title;
	private View view;//view对象
	private XListView list;//自定义listview
    private Activ_Adapter adapter;
    /**
     * Static, so the next page number is shared by every instance and kept across view and
     * fragment recreation; each successful reply sets it again.
     */
    private static int page=1;//默认页数为1
    /**
     * Stays 0 until a successful reply sets it, so a pull-up before then finds page above
     * countPage and stops loading.
     */
    private int countPage;//总页数
   private ArrayList<ActivityEntity> activityList=new ArrayList<ActivityEntity>();
	/**
	 * Replaced by the server's pageSize on each success and used only in onLoadMore's URL; getData
	 * always asks for 5.
	 */
	private int pageSize=5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shequ, container, false);
		shequ_title=(LinearLayout) view.findViewById(R.id.shequ_title);
		// Emptied because the list field outlives the view, and getData appends the first page to
		// whatever is already there.
		activityList.clear();
		 getData();
		// 控件的引用
		list = (XListView) view.findViewById(R.id.comment_list);//获取id为comment_list的listView
	
		return view;
	}
	/**
	 * On KitKat and later, makes the status bar translucent and pads the title bar's top by the
	 * status bar height so the title is not drawn under it. On every version, it then tints the
	 * status bar with popcolor.
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tibarHerght.setTranslucentStatus(getActivity(),true);
			shequ_title.setPadding(0, tibarHerght.getStatusBarHeight(getActivity()), 0, 0);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
		tintManager.setStatusBarTintEnabled(true);
		//自定义颜色
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}
	/**显示活动列表
	 * */
	private void showListView(ArrayList<ActivityEntity> activityList) {
		// Turned on at every call, so load-more comes back after onLoadMore switched it off when
		// the pages ran out.
		list.setPullLoadEnable(true);
		// A null adapter means a first call, or a call after onStop, so the adapter is built and
		// this fragment is registered for pull events; otherwise the existing adapter gets the
		// list through onDateChange.
		if (adapter==null) {
			adapter = new Activ_Adapter(getActivity(), activityList);
			list.setAdapter(adapter);
			list.setXListViewListener(this);
		} else {
			adapter.onDateChange(activityList);
		}
	}
	/**
	 * Ends whichever pull animation is running and stamps the header with the current time.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(IsTime.getCurrentTime());
	}
	/**
	 * 取json中的数据解析到自定义的list中
	 * */
	
	private void getData() {
		//活动列表，总是请求第一页
		String requestUrl=PalyUrl.getUrl()+"/index.php?r=APPApi/activityList&pageSize=5"+"&page=1";
		System.out.println("aaaaaaaaaaaaaa:"+requestUrl);
		// Callers clear activityList before calling, since the success handler only appends to it.
		AsyncHttpClientProxy.getJson(getActivity(),requestUrl, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
			@Override
			public void successHandler(JSONObject resultJsonObject) {
				try {
					// errcode is read as a String, and only "0" counts as success; any other code
					// goes to ErrorCode.ErrorShow and leaves the list as it was.
					String code = (String) resultJsonObject.get("errcode");
					Log.i("page=", page+"");
					if (code.equals("0")) {
						// The next page to fetch is the server's page plus one. For example, a
						// reply with page 1 and countPage 3 leaves page at 2, so onLoadMore asks
						// for 2, then 3. After that reply page is 4, above countPage, and
						// load-more is switched off.
						page=resultJsonObject.getInt("page");
						page=page+1;
						Log.i("page=", page+"");
						pageSize=resultJsonObject.getInt("pageSize");
						countPage=resultJsonObject.getInt("countPage");
						String resultActivityList = resultJsonObject.getString("activityList");
						JSONArray jsonActivityList= new JSONArray(resultActivityList);//把activityList字段传给jsonActivityList数组
						System.out.println("数组长度："+jsonActivityList.length());
						// A missing key throws JSONException part way through. The entries
						// already added are dropped in the catch.
						for(int i=0;i<jsonActivityList.length();i++){
							JSONObject temp = (JSONObject) jsonActivityList.get(i);
							// 创建对象
							ActivityEntity entity = new ActivityEntity();
							// 赋值
							entity.setId(temp.get("id").toString());
							entity.setName(temp.get("name").toString());
							entity.setDescs(temp.get("descs").toString());
							entity.setImageState(temp.get("status").toString());
							entity.setPic(temp.get("pic").toString());
							entity.setStatusImg(temp.get("statusImg").toString());
							String format="yyyy-MM-dd";
							entity.setLink(temp.get("link").toString());
							// start_time and end_time must be numeric; they are read as longs and
							// formatted by Tool.getDateToString with the yyyy-MM-dd pattern.
							entity.setStart_time(Tool.getDateToString(temp.getLong("start_time"), format));
							entity.setEnd_time(Tool.getDateToString(temp.getLong("end_time"), format));
							entity.setHorizontal(temp.get("horizontal").toString());
							// 添加到集合
							activityList.add(entity);
						}
						showListView(activityList);
					}else{
						ErrorCode.ErrorShow(code,getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					activityList.clear();
					showListView(activityList);
					Util.showToast(getActivity(), "解析数据失败", Toast.LENGTH_LONG);
				}
			}
			@Override
			public void failureHandleer(VolleyError error) {
				// The empty list still gets its adapter and pull listener, so a pull down can try again.
				showListView(activityList);
				Util.showToast(getActivity(), "请求数据失败", Toast.LENGTH_LONG);
			}
		});
	}

	
	@Override
	public void onRefresh() {
		// Clearing the list and giving the new adapter that same list object means the reply from
		// getData fills the list this adapter shows.
		activityList.clear();
		getData();
		// Because the adapter is non-null from here on, showListView in the reply takes its else
		// branch and calls onDateChange on this adapter.
		adapter = new Activ_Adapter(getActivity(), activityList);
		list.setAdapter(adapter);
    	// Called right after getData returns, not from its reply, so the refresh header closes
    	// without waiting for the data.
    	onLoad();
	}

	@Override
	public void onLoadMore() {
		// While page is at most countPage, the request goes out with the server's last pageSize;
		// otherwise load-more is switched off.
		if(page<=countPage){
			String requestUrl=PalyUrl.getUrl()+"/index.php?r=APPApi/activityList&pageSize="+pageSize+"&page="+page;
			AsyncHttpClientProxy.getJson(getActivity(),requestUrl, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
				@Override
				public void successHandler(JSONObject resultJsonObject) {
					try {
						String code = (String) resultJsonObject.get("errcode");
						if (code.equals("0")) {
							page=resultJsonObject.getInt("page");
							pageSize=resultJsonObject.getInt("pageSize");
							countPage=resultJsonObject.getInt("countPage");
							page=page+1;
							Log.i("loadpage=", page+"");
							String resultActivityList = resultJsonObject.getString("activityList");
							JSONArray jsonActivityList= new JSONArray(resultActivityList);//把activityList字段传给jsonActivityList数组
							System.out.println("数组长度："+jsonActivityList.length());
							// New entries are appended after those already loaded. Unlike getData,
							// a parse error here keeps the entries appended before it.
							for(int i=0;i<jsonActivityList.length();i++){
								JSONObject temp = (JSONObject) jsonActivityList.get(i);
								System.out.println("load e :"+temp.toString());
								// 创建对象
								ActivityEntity entity = new ActivityEntity();
								// 赋值
								entity.setId(temp.get("id").toString());
								entity.setName(temp.get("name").toString());
								entity.setDescs(temp.get("descs").toString());
								String format="yyyy-MM-dd";
								entity.setPic(temp.get("pic").toString());
								entity.setStatusImg(temp.get("statusImg").toString());
								entity.setStart_time(Tool.getDateToString(temp.getLong("start_time"), format));
								entity.setEnd_time(Tool.getDateToString(temp.getLong("end_time"), format));
								entity.setImageState(temp.get("status").toString());
								entity.setLink(temp.get("link").toString());
								entity.setHorizontal(temp.get("horizontal").toString());
								// 添加到集合
								activityList.add(entity);
							}
							showListView(activityList);
						}else{
							ErrorCode.ErrorShow(code,getActivity());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showToast(getActivity(), "解析数据失败", Toast.LENGTH_LONG);
					}
					// Ends the pull-up on every reply, the failed ones too.
					onLoad();
				}
				@Override
				public void failureHandleer(VolleyError error) {
					onLoad();
					Util.showToast(getActivity(), "请求数据失败", Toast.LENGTH_LONG);
				}
			});
		}else{
			// Stays off until the next showListView call turns it back on; the code "40010" goes
			// to ErrorCode.ErrorShow for the message.
			list.setPullLoadEnable(false);
			ErrorCode.ErrorShow("40010", getActivity());
			onLoad();
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Dropped so the next showListView builds a new adapter for the list view that
		// onCreateView inflates next, and registers the pull listener on it again.
		adapter = null;
	}
}
