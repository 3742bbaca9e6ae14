/*
 * Shows an order summary from the product and address intent extras and opens PayActivity when the
 * pay button is tapped. Both extras are read once in onCreate.
 */
package com.dravetro.parent.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Tool;

/**
 * 确认订单：额外参数product（商品）和address（收货地址），确认后进入微信支付
 */
public class BuyActivity extends BaseActivity {
	private Product product;
	private String address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		// The product extra is required, because getName and getAmount are called on it right
		// away.
		product = (Product) getIntent().getSerializableExtra("product");
		address = getIntent().getStringExtra("address");
		initTitle("确认订单");
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_price = (TextView) findViewById(R.id.tv_price);
		TextView tv_address = (TextView) findViewById(R.id.tv_address);
		tv_name.setText("商品名称：" + product.getName());
		// 与商品列表相同的价格规则（除以10）
		tv_price.setText("￥:" + product.getAmount() / 10 + "元");
		tv_address.setText("收货地址：" + address);
		findViewById(R.id.bt_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// After the base class handles the click, only bt_pay is acted on here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_pay:
			Tool.Jump(this, PayActivity.class);
			break;
		}
	}
}
