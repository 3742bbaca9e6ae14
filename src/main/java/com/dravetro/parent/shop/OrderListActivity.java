/*
 * Lists the user's orders page by page on top of XListViewActivity. getData posts the account id,
 * student id, page number and page size to the orders endpoint. onFinishgetDate turns the response
 * into Order objects in mData and refreshes the adapter that renders them. Tapping a row opens
 * OrderActivity with that order.
 */
package com.dravetro.parent.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calsario.parent.R;
import com.google.gson.Gson;
import com.dravetro.parent.CommonAdapter;
import com.dravetro.parent.ViewHolder;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.util.ViewUtil;
import com.dravetro.parent.widget.XListViewActivity;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class OrderListActivity extends XListViewActivity<Order>{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("订单列表");
		lv.setDivider(null);
	}

	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Order>(this, mData, R.layout.item_order_list) {

			@Override
			public void convert(ViewHolder helper, Order item, int position) {
				helper.setText(R.id.tv_orderNum, "订单编号："+item.getOrderNo());
				helper.setText(R.id.tv_product_name, "商品名称："+item.getGoodsName());
				// The consignee here is the stored user name rather than an order field, so every
				// row shows the same name; OrderActivity fills the same label from ChildSP.getName
				// instead.
				helper.setText(R.id.tv_user_name, "收货人："+UserSP.getUserName(OrderListActivity.this));
				helper.setText(R.id.tv_price, "￥:"+item.getAmount()/10+"元");
				helper.setImageUrl(R.id.iv, item.getImgUrl());
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OrderListActivity.this,OrderActivity.class);
				// ListView positions run one ahead of mData indices, so the row at position 1 is
				// mData.get(0). The Order travels as a Serializable extra.
				intent.putExtra("order", mData.get(position-1));
				startActivity(intent);
			}
		});
	}

	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId",UserSP.getAccountId(this));
		ajaxParams.put("studentId",ChildSP.getId(this));
		ajaxParams.put("pageNumber", pageNumber+"");
		ajaxParams.put("pageSize", pageSize+"");
		Http.post(this, getString(R.string.APP_ORDERS), ajaxParams,new AjaxCallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				onFinishgetDate(t);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onFinishgetDate(Map<String, Object> t) {
		// A refresh replaces the list, while a load-more appends to what is already there.
		if (!isLoadMore) {
			mData.clear();
		}
		Map<String,Object> datas= (Map<String, Object>) t.get("data");
		// The cast requires totalPage to arrive as a Double; a missing data map or a missing key
		// throws here.
		pageCount = ((Double)datas.get("totalPage")).intValue();
		Gson gson = new Gson();
		List<Map<String, Object>> listProduct = (List<Map<String, Object>>) datas.get("pageData");
		// Each untyped map is written back to JSON and parsed into an Order so Gson fills the
		// typed fields. An empty pageData adds nothing, which leads to the not-found view when
		// mData is also empty.
		for (Map<String, Object> pageItem : listProduct) {
			String json = gson.toJson(pageItem);
			Order order = gson.fromJson(json, Order.class);
			mData.add(order);
		}
		adapter.notifyDataSetChanged();
		onLoaded();
		ViewUtil.showNotFoundView(this,lv, mData.isEmpty());		
	}
}
