/*
 * Confirms a finished purchase. It reads the product, order number, order time and address from
 * the intent, shows the product name and order number, and keeps these values in fields. The
 * finish button returns to MainActivity. The tvBack view rebuilds an Order from the stored fields
 * and opens OrderActivity. The back key is swallowed with a hint.
 */
package com.dravetro.parent.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.activity.MainActivity;
import com.dravetro.parent.util.Tool;

public class PaySuccessActivity extends BaseActivity {
	/**
	 * Kept as fields because onClick needs them after onCreate has returned.
	 */
	private Product product;
	private String address;
	private String orderNo;
	private String orderTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		 product = (Product) getIntent().getSerializableExtra("product");
		 orderNo = getIntent().getStringExtra("orderNum");
		 orderTime = getIntent().getStringExtra("orderTime");
		 address = getIntent().getStringExtra("address");
		findViewById(R.id.bt_finish).setOnClickListener(this);
		TextView tvBack = (TextView) findViewById(R.id.tvBack);
		TextView tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		TextView tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tvBack.setText("订单详情");
		tv_product_name.setText("您已成功订购“"+product.getName()+"”商品");
		tv_orderId.setText("订单编号："+orderNo);
		initTitle("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_finish:
			Intent mainIntent = new Intent(this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity in the
			// task, this screen included, instead of stacking a new copy on top.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainIntent.putExtra("index", 4);
			startActivity(mainIntent);
			break;
		case R.id.tvBack:
			Order order = new Order();
			order.setAddress(address);
			order.setOrderNo(orderNo);
			order.setCreateTime(orderTime);
			order.setGoodsName(product.getName());
			order.setAmount(product.getAmount());
			order.setImgUrl(product.getImgUrl());
			// Type 0 is hard-set, so OrderActivity labels the payment for this order as 支付宝.
			order.setType(0);
			order.setDayCount(product.getDayCount());
			Intent intent = new Intent(PaySuccessActivity.this,OrderActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
			break;

		default:
			break;
		}
	
	}
	
    /**
     * 拦截返回键按下事件，提示用户点击完成按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    		boolean isAlive;
            // Only the key-down of Back is consumed. Returning true keeps the screen open, so the
            // user has to leave through the finish button.
            if (keyCode== KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            						Tool.Toast(getApplicationContext(),"请点击完成");	
            						isAlive = true;
            }
            else {
            	// Any other key or action gets the default handling.
            	isAlive = super.onKeyDown(keyCode, event);            	 
            }
            return isAlive;
   }


}
