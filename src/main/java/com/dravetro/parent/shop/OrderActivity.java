/*
 * Shows one order's details from the Order passed as the "order" extra, which comes from the order
 * list or the payment-success screen. The consignee name and phone come from locally stored
 * preferences, not from the order. The validity range and payment method are derived from order
 * fields, and all of it is set once in onCreate.
 */
package com.dravetro.parent.shop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.DateUtil;
import com.dravetro.parent.util.UserSP;

public class OrderActivity extends BaseActivity {
	/**
	 * Set only from the intent in onCreate; a missing "order" extra leaves it null, and the first
	 * getter call below throws.
	 */
	private Order order;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		order = (Order)getIntent().getSerializableExtra("order");
		initTitle("订单详情");
		
		TextView tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		TextView tv_user_add = (TextView) findViewById(R.id.tv_user_add);
		TextView tv_user_tel= (TextView) findViewById(R.id.tv_user_tel);
		TextView tv_order_num= (TextView) findViewById(R.id.tv_order_num);
		TextView tv_order_time= (TextView) findViewById(R.id.tv_order_time);
		TextView tv_order_price= (TextView) findViewById(R.id.tv_order_price);
		TextView tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		TextView tv_product_name= (TextView) findViewById(R.id.tv_product_name);
		ImageView iv_product = (ImageView) findViewById(R.id.iv_product);
		TextView tv_order_usefulTime= (TextView) findViewById(R.id.tv_order_usefulTime);
		TextView tv_payMode = (TextView) findViewById(R.id.tv_payMode);
		
		tv_user_name.setText("收货人："+ChildSP.getName(this));
		tv_user_add.setText("收货地址："+order.getAddress());
		tv_user_tel.setText("联系号码："+UserSP.getPhone(this));
		tv_order_num.setText("订单编号："+order.getOrderNo());
		tv_order_time.setText("下单时间："+order.getCreateTime());
		// Start and end both go through DateUtil.getDateAfter on the creation time, so they share
		// its format; only the offset differs, 0 for the start and getDayCount() for the end.
		String startDate = DateUtil.getDateAfter(order.getCreateTime(), 0);
		String endDate = DateUtil.getDateAfter(order.getCreateTime(), order.getDayCount());
		tv_order_usefulTime.setText("有效时间："+startDate+"至"+endDate);
		
		String payMode="";
		// Type 0 and type 1 map to the two named payment methods, and every other value falls back
		// to the unknown label. PaySuccessActivity builds its Order with type 0, so that path
		// always shows 支付宝.
		int type = order.getType();
		if(type==0){
			payMode="支付宝";
		}else if(type==1){
			payMode="微信";
		}else {
			payMode="未知的方式";
		}
		tv_payMode.setText("支付方式："+payMode);
		tv_order_price.setText("￥:"+order.getAmount()/10+"元");
		tv_product_price.setText("￥:"+order.getAmount()/10+"元");
		tv_product_name.setText(order.getGoodsName());
		MyApplication.finalBitmap.display(iv_product, order.getImgUrl());
	}


}
