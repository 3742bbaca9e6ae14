/*
 * Lists goods page by page on top of XListViewActivity and sends the user to the product details
 * or to BuyActivity. onCreate starts getAdd, which builds the address string from returned name
 * fields. getData fetches goods pages, and onFinishgetDate fills mData and updates isBuy from the
 * same response. The two requests run independently. address and isBuy are shared by the row
 * buttons, the row taps and the intents they start.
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
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.ViewUtil;
import com.dravetro.parent.widget.XListViewActivity;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ProductListActivity extends XListViewActivity<Product> {
	/**
	 * Starts as true and is overwritten by each goods response, so it describes the current user,
	 * not a single product.
	 */
	private boolean isBuy = true;
	/**
	 * Empty until getAdd's response arrives, so a buy or detail tap before then forwards the empty
	 * string.
	 */
	private String address = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("商品列表");
		getAdd();
	}
	
	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Product>(this, mData, R.layout.item_product) {

			@Override
			public void convert(ViewHolder helper, Product item, int position) {
				helper.setText(R.id.tv_name, item.getName());
				helper.setText(R.id.tv_price, "￥:"+item.getAmount()/10+"元");
				helper.setImageUrl(R.id.iv, item.getImgUrl());
				helper.getView(R.id.bt_buy).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// isBuy is read when the button is clicked, not when the row is bound, so
						// a later response changes what existing rows do.
						if(!isBuy){
							Tool.Toast(getApplicationContext(), "该商品您已购买过请勿重复购买，订单管理内可查看购买详情！");	
						}else{
							Intent intent = new Intent(ProductListActivity.this,BuyActivity.class);
							intent.putExtra("product", item);
							intent.putExtra("address", address);
							startActivity(intent);
						}
					}
				});
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ProductListActivity.this,ProductActivity.class);
				// Positions run one ahead of mData, so position 1 opens mData.get(0); the current
				// isBuy value is passed along with the product.
				intent.putExtra("product", mData.get(position-1));
				intent.putExtra("address", address);
				intent.putExtra("isBuy", isBuy);
				startActivity(intent);
			}
		});
	}

	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("studentId",ChildSP.getId(this));
		ajaxParams.put("pageNumber", pageNumber+"");
		ajaxParams.put("pageSize", pageSize+"");
		Http.post(this, getString(R.string.APP_GOODS), ajaxParams,new AjaxCallBack<Map<String,Object>>() {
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
		if (!isLoadMore) {
			mData.clear();
		}
		Map<String,Object> datas= (Map<String, Object>) t.get("data");
		pageCount = ((Double)datas.get("totalPage")).intValue();
		// The Boolean cast unboxes into the field, so a missing isBuy key throws a
		// NullPointerException.
		isBuy =(Boolean) datas.get("isBuy");//当前用户是否可以购买
		Gson gson = new Gson();
		List<Map<String, Object>> listProduct = (List<Map<String, Object>>) datas.get("pageData");
		for (Map<String, Object> pageItem : listProduct) {
			String json = gson.toJson(pageItem);
			Product product = gson.fromJson(json, Product.class);
			mData.add(product);
		}
		adapter.notifyDataSetChanged();
		onLoaded();
		ViewUtil.showNotFoundView(this,lv, mData.isEmpty());		
	}
	
	private void getAdd() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("studentId",ChildSP.getId(getApplicationContext()));
		Http.post(this, getString(R.string.APP_GETADDRESS), ajaxParams,
		new AjaxCallBack<Map<String, Object>>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Map<String,Object> datas= (Map<String, Object>) t.get("data");
						// The six name fields are joined in order with no separator. A missing key
						// adds the text null, since string concatenation renders null that way.
						address=datas.get("provinceName")+""+datas.get("cityName")
						+""+datas.get("areaName")+""+datas.get("orgName")
						+""+datas.get("gradeName")+""+datas.get("className");
					}
				});
	}
}
