/*
 * Shows one product's image, name, price and HTML description from the Product extra, and lets the
 * user start a purchase. The address and the isBuy flag come in from the product list and are
 * forwarded unchanged to BuyActivity.
 */
package com.dravetro.parent.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.Utils;

public class ProductActivity extends BaseActivity {
	private Product product;
	private boolean isBuy;
	private String address;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		product = (Product) getIntent().getSerializableExtra("product");
		address = getIntent().getStringExtra("address");
		// Defaults to true, so buying is allowed when the caller omits the flag.
		isBuy = getIntent().getBooleanExtra("isBuy", true);
		ImageView iv = (ImageView) findViewById(R.id.iv);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_price = (TextView) findViewById(R.id.tv_price);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		TextView bt_buy = (TextView) findViewById(R.id.bt_buy);
		MyApplication.finalBitmap.display(iv, product.getImgUrl());
		tv_name.setText(product.getName());
		tv_price.setText("￥:"+product.getAmount()/10+"元");
		// The description goes through Utils.getHtml and is then parsed by Html.fromHtml, so its
		// markup shows as styled text.
		tv_content.setText(Html.fromHtml(Utils.getHtml(product.getDesc())));
		bt_buy.setOnClickListener(this);
		initTitle("商品详情");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_buy:
			// When isBuy is false, the purchase is blocked with a toast saying the item was
			// already bought.
			if(!isBuy){
				Tool.Toast(getApplicationContext(), "该商品您已购买过请勿重复购买，订单管理内可查看购买详情！");	
			}else{
				Intent intent = new Intent(this,BuyActivity.class);
				intent.putExtra("product", product);
				intent.putExtra("address", address);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
}
