/*
 * Drives a WeChat app payment. onCreate gets an IWXAPI handle and reads server pay parameters as
 * JSON. A retcode key means an error, and its retmsg is shown; otherwise the fields are copied
 * into a PayReq and sent to WeChat. An empty payload or any exception ends in a toast. create is a
 * separate path that posts unified-order parameters behind a progress dialog, which its callbacks
 * dismiss before reporting the result.
 */
package com.dravetro.parent.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.util.Tool;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PayActivity extends Activity {

	/**
	 * Created once in onCreate and used only there, to send the payment request.
	 */
	private IWXAPI api;
	/**
	 * Shared between showLoadingProgress, which creates it, and create's callbacks, which dismiss
	 * it when the request ends.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID");

		Toast.makeText(this, "获取订单中...", Toast.LENGTH_SHORT).show();
		try {
			byte[] buf = new byte[0];
			// Only a non-empty payload is parsed; a zero-length buffer goes straight to the
			// server-error toast.
			if (buf != null && buf.length > 0) {
				String content = new String(buf);
				Log.e("get server pay params:", content);
				JSONObject json = new JSONObject(content);
				// The presence of retcode alone marks a failure, whatever its value. Each key read
				// below must exist, or getString throws into the catch.
				if (json == null || json.has("retcode")) {
					Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
					Toast.makeText(this, "返回错误" + json.getString("retmsg"),
							Toast.LENGTH_SHORT).show();
				} else {
					PayReq req = new PayReq();
					req.appId = json.getString("appid");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					req.extData = "app data"; 										 // optional
					Toast.makeText(this, "正常调起支付", Toast.LENGTH_SHORT).show();
					// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
					api.sendReq(req);
				}
			} else {
				Log.d("PAY_GET", "服务器请求错误");
				Toast.makeText(this, "服务器请求错误", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any parse or missing-key failure above lands here and is reported with the
			// exception's message.
			Log.e("PAY_GET", "异常：" + e.getMessage());
			Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void create(String productName, String orderId, String money) {
		String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
		String notify_url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
		showLoadingProgress(this);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("appid","YOUR_WECHAT_PAY_APP_ID"); 		// 微信分配的公众账号ID
		ajaxParams.put("mch_id","YOUR_MCH_ID"); 			// 微信支付分配的商户号
		ajaxParams.put("nonce_str", ""); 					// 随机字符串，长度要求在32位以内
		ajaxParams.put("sign", ""); 				// 签名 通过签名算法计算得出的签名值
		ajaxParams.put("body", productName); 						// 商品描述
		ajaxParams.put("out_trade_no", orderId); 				// 商户系统内部的订单号
		ajaxParams.put("total_fee", money); 							// 订单总金额，只能为整数，单位为分
		ajaxParams.put("spbill_create_ip", ""); 					// 买家的终端IP
		ajaxParams.put("notify_url", notify_url); 			// 接收微信支付异步通知回调地址
		ajaxParams.put("trade_type", "APP"); 											// 交易类型
		MyApplication.finalHttp.post(url, ajaxParams,new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						mProgressDialog.dismiss();
						Tool.Toast(getApplicationContext(), "访问异常,请检查网络或稍后再试...");
					}

					@Override
					public void onSuccess(String t) {
						// When the server sends null values, message and code are read below as
						// empty strings rather than null.
						t = t.replace(":null", ":\"\"");
						mProgressDialog.dismiss();
						try {
							Map<String, Object> map = new Gson().fromJson(t,new TypeToken<Map<String, Object>>() {}.getType());
							String message = (String) map.get("msg");
							String code = (String) map.get("code");
							// Every code except "1006" shows the server message, and for that code
							// nothing is shown. A missing code is null, so its message is shown
							// too.
							if ( !"1006".equals(code)){
								Tool.Toast(getApplicationContext(), message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Tool.Toast(getApplicationContext(), "返回数据异常，请联系管理员");
						}
					}
				});
	}

	private void showLoadingProgress(Context context) {
		// Acts as a toggle: if the dialog is already showing, this call only dismisses it and
		// shows no new one.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(context, null, "正在拼命加载...");
			// The Back key can cancel the dialog, but a touch outside it cannot.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}

}
