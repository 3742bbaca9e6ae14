package com.dravetro.parent;

import android.annotation.SuppressLint;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.calsario.parent.R;
import com.google.gson.Gson;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.ViewUtil;
import com.dravetro.parent.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 有上拉加载，下拉刷新的Fragment。
 * 子类在initData()中返回含有R.id.lv的布局。
 * @param <T>
 */
public abstract class XListViewFragment<T> extends BaseFragment implements
		XListView.IXListViewListener {

	/**ListView实体*/
	public XListView lv;

	/**存放加载的数据*/
	public List<T> mData = new ArrayList<T>();

	/**数据的第几页*/
	public int pageNumber = 1;

	/**每页有多少条数据*/
	public int pageSize = 10;

	/**一共有多少页*/
	public int pageCount = 1;

	//是否是刷新数据
	public boolean isRefrensh = false;

	//是否是加载更多数据
	public boolean isLoadMore = false;

	/**适配器*/
	public BaseAdapter adapter;

	@Override
	public void initLayout() {
		lv = (XListView) view.findViewById(R.id.lv);
		//开启上拉加载更多的功能
		lv.setPullLoadEnable(true);
		//注册监听器，分别实现上拉加载和下拉刷新的方法
		lv.setXListViewListener(this);
		//判断是否显示上拉加载更多的布局
		toggleFooterView();

		setAdapter();
	}

	public List<T> getmData() {
		return mData;
	}

	/**
	 * 获取数据
	 */
	public abstract void getData();

	/**上拉被调用*/
	@Override
	public void onLoadMore() {

		if (isRefrensh || isLoadMore) {
			Toast.makeText(getActivity(), "正在加载请不要频繁操作", Toast.LENGTH_SHORT).show();
			lv.stopLoadMore();
			return;
		}

		//当前显示页数小于总页数，才需要响应上拉动作
		if (pageNumber < pageCount) {
			pageNumber++;
			isLoadMore = true;
			getData();
		}
	}

	/**下拉被调用*/
	@Override
	public void onRefresh() {
		if (isRefrensh || isLoadMore) {
			Toast.makeText(getActivity(), "正在加载请不要频繁操作", Toast.LENGTH_SHORT).show();
			lv.stopRefresh();
			return;
		}

		pageNumber = 1;
		isRefrensh = true;
		getData();
	}

	/**加载完成后调用*/
	@SuppressLint("SimpleDateFormat")
	protected void onLoaded() {
		adapter.notifyDataSetChanged();
		//加载成功之后，把底部显示的多少条数据调整一下
		toggleFooterView();
		if (isRefrensh) {
			//设置刷新时间
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String date = sdf.format(new Date());
			lv.setRefreshTime(date);
		}

		lv.stopRefresh();//下拉刷新时停止表头归位的动作
		lv.stopLoadMore();//上拉加载时停止底部的动作
		isRefrensh = false;
		isLoadMore = false;
	}

	/**
	 * map为从服务器获取的data（含totalPage和pageData）
	 * Bean为后转型的实体类
	 * @param map
	 * @param Bean
	 */
	@SuppressWarnings("unchecked")
	public void onFinishgetDate(Map<String, Object> map, Class<T> Bean) {
		//1 上拉加载还是下拉刷新的？
		if (!isLoadMore) {//true刷新
			mData.clear();
		}

		//2 处理总页数
		pageCount = Tool.parseInt(Tool.getLongValue(map.get("totalPage")));

		//3.1将map集合中取出集合
		List<Map<String, Object>> listReccMsg = (List<Map<String, Object>>) map.get("pageData");

		//3.2将map集合变成加载到的实体类
		Gson gson = new Gson();
		for (Map<String, Object> amap : listReccMsg) {
			String json = gson.toJson(amap);
			T nb = gson.fromJson(json, Bean);
			mData.add(nb);
		}

		//适配器更新数据
		onLoaded();
		//页面的显示
		ViewUtil.showNotFoundView(getActivity(), lv, mData.isEmpty());
	}

	/**
	 * 根据当前的数据作出是否显示上拉加载更多的布局
	 */
	protected void toggleFooterView() {
		if (mData.size() < pageSize || pageNumber == pageCount) {
			lv.setPullLoadEnable(false);
		} else {
			lv.setPullLoadEnable(true);
		}
	}

	/**
	 * ListView的adapter的初始化
	 */
	public abstract void setAdapter();

}
