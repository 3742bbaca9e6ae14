/*
 * Shows the company's description on a titled screen. onCreate inflates the layout, and initLayout
 * sets the title and finds tv_us. RestData then posts an empty request to the company-info
 * endpoint. On success it takes the reply's "data" map, converts its "summary" value to a string,
 * runs it through Utils.getHtml and renders it as formatted HTML in tv_us.
 */
package com.dravetro.parent.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Utils;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AboutUsActivity extends BaseActivity{
	private TextView tv_us;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initLayout();
		RestData();
	}

	/**
	 * 初始化控件
	 */
	private void initLayout() {
		initTitle("关于我们");
		tv_us=(TextView)findViewById(R.id.tv_us);
	}
	
	private void RestData() {
		AjaxParams ajaxParams = new AjaxParams();
		Http.post(this, getString(R.string.APP_GET_GETCOMPANYINFO), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Map<String, Object> user = (Map<String, Object>) t.get("data");
						tv_us.setText(Html.fromHtml(Utils.getHtml(""+user.get("summary"))));
					}
				});
	}
}
