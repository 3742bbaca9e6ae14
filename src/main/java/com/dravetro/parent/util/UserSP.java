/*
 * Keeps the signed-in user's details and a few app settings in one private SharedPreferences file.
 * Each value has its own key with a setter that writes it at once and a getter that reads it back,
 * defaulting to "" or false. setPwd stores the output of MD5.md5 instead of the given text. Closed
 * message IDs are kept as one comma-joined string: addCloseMSMList appends without duplicates and
 * hasInCloseMSMList checks membership.
 */
package com.dravetro.parent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserSP{

	/**
	 * Every accessor opens this same file, so all keys share one namespace; a new field needs a
	 * key that is not used here yet.
	 */
	private static final String FILE_NAME = "user";
	/**
	 * 每次登陆输入的账号（邮箱或者手机号）
	 * @param 账号
	 * @return 账号
	 */
	public static void setUserName(Context context,String userName) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("userName", userName);
		// commit writes to disk on the calling thread; its boolean result is ignored, so a failed
		// write goes unnoticed.
		editor.commit();
	}
	public static String getUserName(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Missing keys read as "", so callers cannot tell a never-set name from one set to "".
		String userName = sp.getString("userName", "");
		return userName;
	}
	
	/**
	 * 每次登陆输入的昵称（真名？）
	 * @param 昵称
	 * @return 昵称
	 */
	public static void setNickName(Context context,String nickName) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("nickName", nickName);
		editor.commit();
	}
	public static String getNickName(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String name = sp.getString("nickName", "");
		return name;
	}
	
	/**
	 * 账号
	 * @param 账号
	 * @return 账号
	 */
	public static void setAccount(Context context,String account) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("account", account);
		editor.commit();
	}
	public static String getAccount(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String account = sp.getString("account", "");
		return account;
	}
	/**
	 * 用户真实姓名
	 * @param 姓名
	 * @return 姓名
	 */
	public static void setInputName(Context context,String inputName) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("inputName", inputName);
		editor.commit();
	}
	public static String getInputName(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String inputName = sp.getString("inputName", "");
		return inputName;
	}

	public static void setInputPwd(Context context ,String inputPwd) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Saved exactly as given under inputPwd, separate from the pwd key that setPwd fills.
		editor.putString("inputPwd", inputPwd);
		editor.commit();
	}
	public static String getInputPwd(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String inputPwd = sp.getString("inputPwd", "");
		return inputPwd;
	}
	
	/**
	 * 学生ID
	 * @param accountId  学生ID
	 */
	public static void setAccountId(Context context,String accountId){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("accountId", accountId);
		editor.commit();	
	}
	public static String getAccountId(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String accountId  = sp.getString("accountId", "");
		return accountId;
	}

	/**
	 * 用户密码（只保存MD5，不保存明文）
	 * @param 密码
	 * @return 密码的MD5
	 */
	public static void setPwd(Context context,String pwd) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The result of MD5.md5 is stored, not pwd itself, so getPwd returns that stored form; to
		// compare, pass the input through the same call first.
		editor.putString("pwd", MD5.md5(pwd));
		editor.commit();
	}
	public static String getPwd(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String pwd = sp.getString("pwd", "");
		return pwd;
	}

	/**
	 * 用户手机号码
	 * @param 手机
	 * @return 手机
	 */
	public static void setPhone(Context context,String phone) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("phone", phone);
		editor.commit();
	}
	public static String getPhone(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String phone = sp.getString("phone", "");
		return phone;
	}
	/**
	 * 用户邮箱
	 * @param 邮箱
	 * @return 邮箱
	 */
	public static void setEmail(Context context,String email) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("email", email);
		editor.commit();
	}
	public static String getEmail(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String email = sp.getString("email", "");
		return email;
	}

	/**
	 * 用户头像
	 * @return 图片
	 */
	public static void setUserImage(Context context,String UserImage) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("UserImage", UserImage);
		editor.commit();
	}
	public static String getUserImage(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String UserImage = sp.getString("UserImage", "");
		return UserImage;
	}
	/**
	 * 用户点击的应用的名称
	 * @return 应用的名称
	 */
	public static void setAppManagement(Context context,String appManagement) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("appManagement", appManagement);
		editor.commit();
	}
	public static String getAppManagement(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String AppName = sp.getString("appManagement", "");
		return AppName;
	}

	/**
	 * 用户是否选中了 自动登录
	 * @param isLoginModeAotu
	 */
	public static void setLoginModeAotu(Context context,boolean isLoginModeAotu){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("isLoginModeAotu", isLoginModeAotu);
		editor.commit();	
	}
	public static boolean getLoginModeAotu(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Defaults to false, so auto-login stays off until setLoginModeAotu(true) has been saved.
		boolean result = sp.getBoolean("isLoginModeAotu", false);
		return result;
	}
	
	/**
	 * 把消息ID加入已关闭列表（以逗号分隔保存），已存在时不重复加入
	 * @param msmId
	 */
	public static void addCloseMSMList(Context context,String msmId){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		
		// The list is one string, for example "7,9"; an empty result means nothing has been closed
		// yet.
		String result = sp.getString("AppCloseMSMList", "");
		
		// "".split(",") yields one empty element, so the loop always runs at least once; msmId
		// must be non-null, and tokens are compared exactly with no trimming.
		String[] ids = result.split(",");
		for (String idItem : ids) {
			if(msmId.equals(idItem)){
				return;
			}
		}
		
		// Non-empty lists get a comma before the new ID: "7" plus "9" becomes "7,9". An empty,
		// blank or "null" stored value is replaced by the ID alone. Adding "7" again returns early
		// above.
		if(!Tool.isEmpty(result)){
			result += ","+msmId;
		}else{
			result = msmId;
		}
		
		Editor editor = sp.edit();
		editor.putString("AppCloseMSMList", result);
		editor.commit();	
	}
	/**
	 * 判断消息ID是否在已关闭列表中
	 * @param msmId
	 */
	public static boolean hasInCloseMSMList(Context context,String msmId){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		
		String result = sp.getString("AppCloseMSMList", "");
		
		boolean has=false;
		// With nothing stored the split gives [""], so an empty msmId reports true even though no
		// ID was ever added.
		String[] ids = result.split(",");
		for (String idItem : ids) {
			if(msmId.equals(idItem)){
				has=true;
				break;
			}
		}
		return has;
	}
	
	
	/**
	 * banner地址
	 * @param bannerPath
	 */
	public static void setBannerPath(Context context,String bannerPath){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("bannerPath", bannerPath);
		editor.commit();	
	}
	public static String getBannerPath(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		String bannerPath = sp.getString("bannerPath", "");
		return bannerPath;
	}



}
