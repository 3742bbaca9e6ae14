/*
 * Wraps the shared finalHttp client. Each call resolves a relative url against the server string
 * resource, and the two POST variants parse the reply JSON into a Map. post shows toasts itself
 * and passes only replies whose code is "1006" to the caller; postFailure hands every parsed reply
 * to the caller and reports network and parse errors through onFailure. download forwards straight
 * to the client's file download.
 */
package com.dravetro.parent.util;

import android.content.Context;

import com.calsario.parent.R;
import com.dravetro.parent.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 访问服务器：发送请求并把返回的JSON转换成Map
 */
public class Http {

	/**
	 * 发送请求，code为1006时回调onSuccess，其他code提示服务器返回的msg
	 * @param context 上下文
	 * @param url 地址（相对地址时加上服务器地址）
	 * @param params 参数
	 * @param callBack 回调
	 */
	public static void post(final Context context, String url, AjaxParams params,
			final AjaxCallBack<Map<String, Object>> callBack) {
		MyApplication.finalHttp.post(getUrl(context, url), params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Tool.Toast(context, "访问异常,请检查网络或稍后再试...");
				callBack.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				Map<String, Object> map;
				String message;
				String code;
				try {
					// A reply whose msg or code is not a JSON string fails the casts here and is
					// handled like malformed JSON: a toast is shown and no callback runs.
					map = parse(t);
					message = (String) map.get("msg");
					code = (String) map.get("code");
				} catch (Exception e) {
					e.printStackTrace();
					Tool.Toast(context, "返回数据异常，请联系管理员");
					return;
				}
				if ("1006".equals(code)) {
					callBack.onSuccess(map);
				} else {
					Tool.Toast(context, message);
				}
			}
		});
	}

	/**
	 * 发送请求，返回的数据不论code都回调onSuccess，访问异常或数据异常时回调onFailure
	 * @param context 上下文
	 * @param url 地址（相对地址时加上服务器地址）
	 * @param params 参数
	 * @param callBack 回调
	 */
	public static void postFailure(Context context, String url, AjaxParams params,
			final AjaxCallBack<Map<String, Object>> callBack) {
		MyApplication.finalHttp.post(getUrl(context, url), params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				callBack.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				Map<String, Object> map;
				try {
					map = parse(t);
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors reuse onFailure with errorNo 0, so callers handle them in the
					// same place as network failures.
					callBack.onFailure(e, 0, "返回数据异常，请联系管理员");
					return;
				}
				callBack.onSuccess(map);
			}
		});
	}

	/**
	 * 下载文件
	 * @param context 上下文
	 * @param url 地址（相对地址时加上服务器地址）
	 * @param resume 是否断点续传
	 * @param target 保存的文件路径
	 * @param callBack 回调
	 */
	public static void download(Context context, String url, boolean resume, String target,
			AjaxCallBack<File> callBack) {
		MyApplication.finalHttp.download(getUrl(context, url), target, resume, callBack);
	}

	/**
	 * 相对地址加上服务器地址
	 */
	private static String getUrl(Context context, String url) {
		// Any url starting with "http", including "https", is used unchanged.
		if (url.startsWith("http")) {
			return url;
		}
		return context.getString(R.string.server) + url;
	}

	/**
	 * 把返回的JSON转换成Map，null值变成空字符串
	 */
	private static Map<String, Object> parse(String t) {
		// Turning null values into "" keeps the casts in post from meeting null; for example,
		// {"msg":null} parses with msg equal to "".
		t = t.replace(":null", ":\"\"");
		return new Gson().fromJson(t, new TypeToken<Map<String, Object>>() {}.getType());
	}
}
