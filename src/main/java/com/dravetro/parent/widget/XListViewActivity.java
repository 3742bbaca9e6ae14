/*
 * Abstract base activity for a paged list with pull-to-refresh and pull-up load-more. The
 * subclass's getData requests page pageNumber and hands the response to one of the onFinishgetDate
 * methods. These clear mData on a first load or refresh, append the new page, update pageCount and
 * call onLoaded. The busy flags block new gestures until onLoaded clears them.
 * onFinishgetDate(map, Bean) and onFinishgetDate(result) then pass mData.isEmpty() to
 * ViewUtil.showNotFoundView; onFinishgetDate2 skips that step.
 */
package com.dravetro.parent.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.calsario.parent.R;
import com.google.gson.Gson;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 有上拉加载，下拉刷新的Activity。
 * @param <T>
 */
public abstract class XListViewActivity<T> extends BaseActivity implements
        XListView.IXListViewListener {

    /**ListView实体*/
    public XListView lv;

    /**存放加载的数据*/
    public List<T> mData = new ArrayList<T>();

    /**数据的第几页*/
    public int pageNumber=1;

    /**每页有多少条数据*/
    public int pageSize=10 ;

    /**一共有多少页*/
    public int pageCount =1;

    //是否是刷新数据
    public boolean isRefrensh=false;

    //是否是加载更多数据
    public boolean isLoadMore=false;

    /**适配器*/
    public BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the xlistview_head layout, which must contain an XListView with id lv.
        setContentView(R.layout.xlistview_head);
        lv = (XListView)findViewById(R.id.lv);
        //开启上拉加载更多的功能
        lv.setPullLoadEnable(true);
        //注册监听器，分别实现上拉加载和下拉刷新的方法
        lv.setXListViewListener(this);
        //判断是否显示上拉加载更多的布局
        toggleFooterView();
        
        // Order matters: the footer check sees an empty list and disables load-more, and adapter
        // must be assigned before getData, because every load path calls
        // adapter.notifyDataSetChanged.
        setAdapter();

        getData();
    }
    /**
     * 获取数据
     */
    public  abstract void getData();

    /**上拉被调用*/
    @Override
    public void onLoadMore() {

        // Only one request may be in flight; a second gesture just puts the footer back.
        if (isRefrensh || isLoadMore) {
            Toast.makeText(this, "正在加载请不要频繁操作", Toast.LENGTH_SHORT).show();
            lv.stopLoadMore();
            return;
        }

        //当前显示页数小于总页数，才需要响应上拉动作
        if(pageNumber< pageCount){
            //1把当前页数加+1，发给服务器，告诉服务器，看想要
            //加载第几页的数据
            pageNumber ++;
            //2把是否是加载更多的标识设置为true
            isLoadMore=true;
            //3重新加载新一页的数据，在加载完毕后请把刷新控件归位即可
            getData();
        }
    }

    /**下拉被调用*/
    public void onRefresh() {
        if (isRefrensh || isLoadMore) {
            Toast.makeText(this, "正在加载请不要频繁操作", Toast.LENGTH_SHORT).show();
            lv.stopRefresh();
            return;
        }

        // Refresh restarts at page 1, and because isLoadMore stays false the result replaces
        // mData.
        pageNumber=1;
        //2把刷新标识设置为true
        isRefrensh=true;
        //3加载数据
        getData();
    }

    /**加载完成后调用*/
    @SuppressLint("SimpleDateFormat")
    protected void onLoaded() {
        // With pageSize 10, the footer check keeps load-more only when at least ten rows are shown
        // and pageNumber is not pageCount.
        adapter.notifyDataSetChanged();
        //加载成功之后，把底部显示的多少条数据调整一下
        toggleFooterView();
        if(isRefrensh){
            //设置刷新时间
            SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
            String date=sdf.format(new Date());
            // The header shows the time of the last successful refresh as HH:mm:ss; a load-more
            // leaves it unchanged.
            lv.setRefreshTime(date);
        }

        lv.stopRefresh();//下拉刷新时停止表头归位的动作
        lv.stopLoadMore();//上拉加载时停止底部的动作
        // Flags are reset after the header and footer stop, which reopens both gestures.
        isRefrensh=false;
        isLoadMore=false;
    }

    /**
     * map为从服务器获取的参数值
     * Bean为后转型的实体类
     * @param map
     * @param Bean
     */
    public void onFinishgetDate(Map<String,Object> map,Class<T> Bean) {
        //1 上拉加载还是下拉刷新的？
        if (!isLoadMore) {//true刷新
            // Rows are cleared unless a load-more is pending. totalPage is then read through
            // Tool.getLongValue and Tool.parseInt: 3.0 gives "3" and then 3, while a missing or
            // non-Double value gives "" and then -1. With -1, pageNumber < pageCount is false and
            // load-more never fetches.
            mData.clear();
        }

        //2 处理总页数
        pageCount= Tool.parseInt(Tool.getLongValue(map.get("totalPage")));

        //3.1将map集合中取出集合
        List<Map<String,Object>> listReccMsg= (List<Map<String, Object>>) map.get("pageData");

        //3.2将map集合变成加载到的实体类
        Gson gson=new Gson();
        // pageData must be a list of maps; each map goes to JSON and back as Bean, so the result
        // is a real T.
        for(Map<String,Object> amap:listReccMsg){

            //3.3将map变成json
            String json=gson.toJson(amap);
            //3.4将json变成JavaBean
            T bean=gson.fromJson(json, Bean);
            //3.5加入数据列表
            mData.add(bean);
        }

        //适配器更新数据
        onLoaded();
        //页面的显示
        ViewUtil.showNotFoundView(this,lv, mData.isEmpty());
    }
    /**
     * 正在加载结束后的操作
     * @param result
     */
    public void onFinishgetDate(Map<String,Object> result) {
        //1 上拉加载还是下拉刷新的？
        if (!isLoadMore) {//true刷新
            mData.clear();
        }

        // This variant reads result.data.totalPage as a Double and adds pageData elements without
        // conversion, so they must already be of type T.
        Map<String, Object> map = (Map<String, Object>) result.get("data");

        //2 处理总页数
        pageCount= ((Double)map.get("totalPage")).intValue();

        //3.1将map集合中取出集合
        List<T> list= (List<T>) map.get("pageData");

        //3.1 将数据加入适配器的List
        mData.addAll(list);

        //加载完成后，刷新适配器，切记：原本的适配器是：获取mData
        adapter.notifyDataSetChanged();

        //适配器更新数据
        onLoaded();
        
        //页面的显示
        ViewUtil.showNotFoundView(this,lv, mData.isEmpty());
    }
    
    /**
     * 本方法与onFinishgetDate(Map<String,Object> result)
     * 的方法区别就是没有页面的显示
     * @param result
     */
    public void onFinishgetDate2(Map<String,Object> result) {
        //1 上拉加载还是下拉刷新的？
        if (!isLoadMore) {//true刷新
            mData.clear();
        }

        // Same steps as onFinishgetDate(result), but the not-found view is left as it is.
        Map<String, Object> map = (Map<String, Object>) result.get("data");

        //2 处理总页数
        pageCount= ((Double)map.get("totalPage")).intValue();

        //3.1将map集合中取出集合
        List<T> list= (List<T>) map.get("pageData");

        //3.1 将数据加入适配器的List
        mData.addAll(list);

        //加载完成后，刷新适配器，切记：原本的适配器是：获取mData
        adapter.notifyDataSetChanged();

        //适配器更新数据
        onLoaded();
    }

    /**
     * 根据当前的数据作出是否显示上拉加载更多的布局
     */
    protected void toggleFooterView() {

        //当mData.size()< pageSize，明显显示的不够10个数据而已
        //当已经请求到最后一页时pageNumber == pageCount，也不用加载更多
        if(mData.size()< pageSize || pageNumber == pageCount ){

            //不要显示 上拉加载更多 这个布局
            lv.setPullLoadEnable(false);

        }else{

            //要显示 上拉加载更多 这个布局
            lv.setPullLoadEnable(true);
        }

    }

    /**
     * ListView的adapter的初始化
     */
    public abstract void setAdapter();


}
