/*
 * Builds the home tab: an auto-scrolling banner on top and a grid of feature entries below.
 * initLayout fills the banner. It then turns the comma-separated feature indexes from the user
 * settings into entry names in gvData and binds MyAdapter to them. getSchoolWebUrl asks the server
 * for a school web page and appends one extra entry when a URL comes back, and refresh rebuilds
 * gvData the same way. Taps are routed by entry name, so the names in gvData, onItemClick and
 * getIconByName must match exactly.
 */
package com.dravetro.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.im.ClassCircleActivity;
import com.dravetro.parent.BaseFragment;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.MyBaseAdapter;
import com.dravetro.parent.activity.ClassScheduleActivity;
import com.dravetro.parent.activity.HomeworkActivity;
import com.dravetro.parent.activity.ResourcesActivity;
import com.dravetro.parent.activity.SchoolMsgActivity;
import com.dravetro.parent.activity.TranscriptListActivity;
import com.dravetro.parent.activity.WebviewActivity;
import com.dravetro.parent.shop.ProductListActivity;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Setting;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.widget.BadgeView;
import com.dravetro.parent.widget.MyImgScroll;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 点击首页时显示的界面：轮播图和功能菜单
 */
public class Fragment1 extends BaseFragment implements AdapterView.OnItemClickListener {
	LinearLayout vb;
	MyImgScroll myvp;
	private GridView gridview;
	/**
	 * Entry names in display order; onItemClick looks them up by grid position, so this list must
	 * stay in step with what the grid shows.
	 */
	private List<String> gvData = new ArrayList<String>();
	private MyAdapter adapter;
	private List<View> listViews; // 图片组
	/**
	 * Empty until the server returns a home URL; the request callback and refresh both test it to
	 * decide whether to add the web-site entry.
	 */
	private String webUrl="";

	@Override
	public int initData() {
		// Only starts the request; the reply comes back later on the callback, which appends to a
		// grid that may already be filled.
		getSchoolWebUrl();//获取学校微官网URL
		return R.layout.fragment1;
	}
	private void getSchoolWebUrl() {
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("versionFlag", "1");
		ajaxParams.put("studentId", ChildSP.getId(getActivity()));
		Http.post(getActivity(),getString(R.string.APP_FINDHOMEURL),ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// Expects a "data" map holding "homeUrl"; the entry is added only when that URL is
				// not empty.
				Map<String, String> data=(Map<String, String>) t.get("data");
				webUrl=data.get("homeUrl");
				if(!Tool.isEmpty(webUrl)){
					gvData.add("微官网");
					// adapter is assigned in initLayout, so the reply must arrive after that for
					// this call to have a target.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void initLayout() {
		myvp = (MyImgScroll) view.findViewById(R.id.myvp);
		vb = (LinearLayout) view.findViewById(R.id.vb);
		showBanner();
		// 九宫格面板初始化
		gridview = (GridView) view.findViewById(R.id.gv_menu);
		// 初始化数据
		String[] appM=UserSP.getAppManagement(getActivity()).split(",");
		// Each value is a 1-based index into Setting.texts: "1,3" yields texts[0] then texts[2],
		// and values above texts.length are skipped.
		for(int i=0;i<appM.length;i++){
			if(Integer.valueOf(appM[i])<=Setting.texts.length){
				gvData.add(Setting.texts[Integer.valueOf(appM[i]) - 1]);
			}
		}
		// 将数据加载到适配器中显示
		gridview.setAdapter(adapter = new MyAdapter(getActivity(),gvData));
		// 设置监听器
		gridview.setOnItemClickListener(this);
	}

	private void showBanner() {
		listViews=new ArrayList<View>();
		String pathStr=UserSP.getBannerPath(getActivity());
		// With no stored banner paths, the three bundled images are shown; otherwise each
		// comma-separated path is loaded remotely.
		if(Tool.isEmpty(pathStr)){
			int[] images = { R.drawable.banner_011, R.drawable.banner_022, R.drawable.banner_033 };
			for (int i = 0; i < images.length; i++) {
				ImageView iv = new ImageView(getActivity());
				iv.setImageResource(images[i]);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				listViews.add(iv);
			}
		}else{
			String[] paths=pathStr.split(",");
			for(int i=0;i<paths.length;i++){
				ImageView iv = new ImageView(getActivity());
				Bitmap loadingBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.loading);
		        Bitmap laodfailBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.error);
		        // Shows the loading image while fetching and the error image if the load fails.
		        MyApplication.finalBitmap.display(iv, paths[i], loadingBitmap, laodfailBitmap);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				listViews.add(iv);
			}
		}
		// Hands the pages to the scroller with 4000 as its timing argument, plus vb and the dot
		// layout and drawables for the page indicator.
		myvp.start(getActivity(), listViews, 4000, vb, R.layout.ad_bottom_item, R.id.ad_item_v,
				R.drawable.icon_round_press, R.drawable.icon_round_normal);
	}

	public void refresh(){
		// Clears first so repeated calls don't duplicate entries; the web entry comes back from
		// the cached webUrl rather than from a new request.
		gvData.clear();
		String[] appM=UserSP.getAppManagement(getActivity()).split(",");
		for(int i=0;i<appM.length;i++){
			if(Integer.valueOf(appM[i])<=Setting.texts.length){
				gvData.add(Setting.texts[Integer.valueOf(appM[i]) - 1]);
			}
		}
		if(!Tool.isEmpty(webUrl)){
			gvData.add("微官网");
		}
		adapter.notifyDataSetChanged();
	}
	// 点击事件处理
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
		//根据菜单名称跳转到相应的界面
		String itemName=gvData.get(position);
		if("家庭作业".equals(itemName)){
			Tool.Jump(getActivity(), HomeworkActivity.class);
		}else if("课件资源".equals(itemName)){
			Tool.Jump(getActivity(), ResourcesActivity.class);
		}else if("学校通知".equals(itemName)){
			Tool.Jump(getActivity(), SchoolMsgActivity.class);
		}else if("教育商城".equals(itemName)){
			Tool.Jump(getActivity(), ProductListActivity.class);
		}else if("班级圈".equals(itemName)){
			Tool.Jump(getActivity(), ClassCircleActivity.class);
		}else if("个人空间".equals(itemName)){
			
		}else if("课程表".equals(itemName)){
			Tool.Jump(getActivity(), ClassScheduleActivity.class);
		}else if("成绩单".equals(itemName)){
			Tool.Jump(getActivity(), TranscriptListActivity.class);
		}else if("教育资讯".equals(itemName)){
			
		}else if("体检单".equals(itemName)){
			
		}else if("微官网".equals(itemName)){
			// Opens a generic web view, passing the title and the fetched URL as extras.
			Intent intent=new Intent(getActivity(), WebviewActivity.class);
			intent.putExtra("title", "微官网");
			intent.putExtra("url", webUrl);
			startActivity(intent);
		}
	
	}
	

	// 创建一个Adapter
	class MyAdapter extends MyBaseAdapter<String> {

		public MyAdapter(Context context, List<String> listDatas) {
			super(context, listDatas);
		}

		private class Holder {
			TextView tv;
			BadgeView badge;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A recycled row keeps its Holder in the tag, so the view lookup and badge creation
			// run once per row view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_menu, parent, false);
				holder = new Holder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.badge = new BadgeView(getActivity(), holder.tv);
				holder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String name=(String) getItem(position);
			holder.tv.setText(name);
			holder.tv.setCompoundDrawablesWithIntrinsicBounds(0, getIconByName(name), 0, 0);
			//设置未读消息数量
			int read_num=0;
			if("成绩单".equals(name)){
				read_num=MyApplication.getInstance().getMsgNotReadCount_Transcript();
			}else if("学校通知".equals(name)){
				read_num=MyApplication.getInstance().getMsgNotReadCount_SchoolMsg();
			}else if("家庭作业".equals(name)){
				read_num=MyApplication.getInstance().getMsgNotReadCount_Homework();
			}
			// Hiding matters because a recycled row may still show a badge left over from another
			// entry.
			if(read_num>0){
				holder.badge.show();
				holder.badge.setText(read_num+"");
			}else{
				holder.badge.hide();
			}
			return convertView;
		}
		/**==========图片资源设置====================**/
		private int getIconByName(String name) {
			if ("家庭作业".equals(name)) {
				return R.drawable.parents_01;
			} else if ("课件资源".equals(name)) {
				return R.drawable.parents_02;
			} else if ("学校通知".equals(name)) {
				return R.drawable.parents_03;
			} else if ("教育商城".equals(name)) {
				return R.drawable.parents_04;
			} else if ("班级圈".equals(name)) {
				return R.drawable.parents_05;
			}else if ("个人空间".equals(name)) {
				return R.drawable.parents_06;
			}else if ("课程表".equals(name)) {
				return R.drawable.parents_07;
			} else if ("成绩单".equals(name)) {
				return R.drawable.parents_08;
			} else if ("体检单".equals(name)) {
				return R.drawable.parents_09;
			} else if ("微官网".equals(name)) {
				return R.drawable.home_10;
			} 
			// 0 means no top drawable, so names without a mapping, such as 教育资讯, show text only.
			return 0;
		}
		
	}
	
}
