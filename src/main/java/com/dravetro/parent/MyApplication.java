package com.dravetro.parent;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.calsario.parent.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

/**
 * 应用入口：全局的图片加载、网络请求、数据库对象，登录状态和未读消息数量
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static FinalBitmap finalBitmap;
	public static FinalHttp finalHttp;
	public static FinalDb finalDb;

	/** 聊天服务是否已登录 */
	private boolean isHXLogined;
	/** 是否已登录 */
	private boolean isLogined;

	/** 未读的家庭作业数量 */
	private int msgNotReadCount_Homework;
	/** 未读的学校通知数量 */
	private int msgNotReadCount_SchoolMsg;
	/** 未读的成绩单数量 */
	private int msgNotReadCount_Transcript;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		finalBitmap = FinalBitmap.create(this);
		finalHttp = new FinalHttp();
		finalDb = FinalDb.create(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 显示网络图片，加载中和加载失败时显示默认图片
	 * @param iv 图片控件
	 * @param url 图片地址
	 */
	public static void DisplayImg(ImageView iv, String url) {
		Bitmap loadingBitmap = BitmapFactory.decodeResource(instance.getResources(), R.drawable.loading);
		Bitmap laodfailBitmap = BitmapFactory.decodeResource(instance.getResources(), R.drawable.error);
		finalBitmap.display(iv, url, loadingBitmap, laodfailBitmap);
	}

	public boolean isHXLogined() {
		return isHXLogined;
	}

	public void setHXLogined(boolean isHXLogined) {
		this.isHXLogined = isHXLogined;
	}

	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	public int getMsgNotReadCount_Homework() {
		return msgNotReadCount_Homework;
	}

	public void setMsgNotReadCount_Homework(int msgNotReadCount_Homework) {
		this.msgNotReadCount_Homework = msgNotReadCount_Homework;
	}

	public int getMsgNotReadCount_SchoolMsg() {
		return msgNotReadCount_SchoolMsg;
	}

	public void setMsgNotReadCount_SchoolMsg(int msgNotReadCount_SchoolMsg) {
		this.msgNotReadCount_SchoolMsg = msgNotReadCount_SchoolMsg;
	}

	public int getMsgNotReadCount_Transcript() {
		return msgNotReadCount_Transcript;
	}

	public void setMsgNotReadCount_Transcript(int msgNotReadCount_Transcript) {
		this.msgNotReadCount_Transcript = msgNotReadCount_Transcript;
	}
}
