/*
 * Shows one resource fetched by its resId and lets the user share it, star it and open it for
 * study. onCreate sets up the share panel, starts the detail request and binds the views; the
 * response fills the views and is kept in mdata, which the share and study actions read
 * afterwards. Study picks a viewer from the resource type: a video player, an image viewer or, for
 * documents, a download followed by a PDF viewer. The star button toggles add and remove requests
 * using the local flag, and every share attempt is reported to the server.
 */
package com.dravetro.parent.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.bean.SerializableMap;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.SubStrUtil;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.util.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/*
 * 资源信息
 * 
 */
public class ResourceDetailActivity extends BaseActivity {
	private String resId;
	private TextView author, tv_course, tv_classification, tv_subject,
			tv_type, tv_describe, tv_push;

	/**
	 * filepath and target are set by studyRes just before a download; the download callbacks read
	 * target from this field, so a second tap that starts another download replaces the path they
	 * open.
	 */
	private String filepath = "";
	private ImageView iv;
	private ImageButton ib_collection;
	/**
	 * Star state on this screen: 0 means not collected, 1 collected. It starts at 0 and is not
	 * read from the server, so the first tap always sends an add request.
	 */
	private int flag = 0;
	private Button btn_study;
	private String target;

	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private String WXappID = "YOUR_WX_APP_ID";
	private String WXappSecret = "YOUR_WX_APP_SECRET";
	private String QQappID = "YOUR_QQ_APP_ID";
	private String QQappKey = "YOUR_QQ_APP_KEY";
	/**
	 * Starts empty and is replaced by the server's "data" map once the detail request succeeds.
	 * Before that, share and study read from the empty map; for example studyRes then sees type
	 * "null" and no fileList and does nothing.
	 */
	private Map<String, Object> mdata = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resourcce_detail);

		resId = getIntent().getStringExtra("resId");
		initUMSShare();
		// restData's callback writes to views that initLayout assigns, so this order relies on the
		// response arriving after initLayout has run.
		restData();
		initLayout();
	}

	/** 配置友盟分享平台 **/
	private void initUMSShare() {
		Log.LOG = true;
		// RENREN, DOUBAN and SINA are removed from the share panel; the handlers added below
		// supply the targets that remain.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SINA);
		// 配置需要分享的相关平台
		// 添加微信分享
		UMWXHandler wxHandler = new UMWXHandler(ResourceDetailActivity.this,
				WXappID, WXappSecret);
		wxHandler.addToSocialSDK();
		// A second WX handler with setToCircle(true) adds the circle target next to the chat
		// target added above, using the same id and secret.
		UMWXHandler wxCircleHandler = new UMWXHandler(
				ResourceDetailActivity.this, WXappID, WXappSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, QQappID,
				QQappKey);
		qqSsoHandler.addToSocialSDK();

		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, QQappID,
				QQappKey);
		qZoneSsoHandler.addToSocialSDK();
		// 添加腾讯微博
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		// onStart fires when a share begins, so ShareCount reports every attempt to the server
		// whatever its outcome; onComplete ignores the result.
		mController.getConfig().registerListener(
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {

						ShareCount();
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
					}
				});

	}

	/** 资源分享次数 **/
	private void ShareCount() {
		// The response is not used; the request only updates the server's share count for resId.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("resId", resId);
		Http.post(this, getString(R.string.APP_SHARERES), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
					}
				});
	}

	private void initLayout() {
		initTitle("资源详情");
		author = (TextView) findViewById(R.id.author);
		tv_course = (TextView) findViewById(R.id.tv_course);
		tv_classification = (TextView) findViewById(R.id.tv_classification);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_type = (TextView) findViewById(R.id.tv_type);
		iv = (ImageView) findViewById(R.id.iv);

		// 收藏
		ib_collection = (ImageButton) findViewById(R.id.ib_collection);
		// The collection button is made visible on this screen and routed, together with the study
		// button and tv_push, to this activity's onClick.
		ib_collection.setVisibility(View.VISIBLE);
		ib_collection.setOnClickListener(this);
		//学习
		btn_study = (Button) findViewById(R.id.btn_study);
		btn_study.setOnClickListener(this);
		
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		tv_push = (TextView) findViewById(R.id.tv_push);
		tv_push.setOnClickListener(this);

	}

	// 获取资源
	private void restData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("resId", resId);
		Http.post(this, getString(R.string.APP_FINDRESINFO_BYID), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						final Map<String, Object> data = (Map<String, Object>) t
								.get("data");
						// Keeping the whole map lets onClick and studyRes read resName, imgUrl,
						// id, type and fileList later.
						mdata = data;
						author.setText("原作者：" + data.get("author"));
						tv_course.setText(Html.fromHtml(Utils.getHtml(""
								+ data.get("resName"))));
						tv_classification.setText("分类：" + data.get("caName"));
						tv_subject.setText("学科：" + data.get("subName"));

						// Type codes: "2" is video, "1" is image and "0" is document; any other
						// value leaves tv_type unchanged. studyRes uses the same codes to pick a
						// viewer.
						String type = "" + data.get("type");
						if ("2".equals(type)) {
							tv_type.setText("类型：视频");
						}
						if ("1".equals(type)) {
							tv_type.setText("类型：图片");
						}
						if ("0".equals(type)) {
							tv_type.setText("类型：文档");
						}

						// A null or empty desc shows the placeholder text; anything else is
						// rendered as HTML after Utils.getHtml.
						if (data.get("desc") == null
								|| "".equals(data.get("desc"))) {
							tv_describe.setText("暂无内容");
						} else {
							tv_describe.setText(Html.fromHtml(Utils
									.getHtml(""+data.get("desc"))));
						}
						
						// The string concatenation turns a missing imgUrl into "null" before
						// Tool.isEmpty checks it; an empty value shows the ke_list drawable.
						String imgUrl=""+data.get("imgUrl");
						if(!Tool.isEmpty(imgUrl)){
							MyApplication.DisplayImg(iv, imgUrl);
						}else{
							iv.setImageResource(R.drawable.ke_list);
						}
					}
				});

	}

	// 添加收藏
	private void addFavorites() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);

		Http.post(this, getString(R.string.APP_COLLECT_RES), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(ResourceDetailActivity.this, "资源收藏成功");
					}
				});

	}

	// 删除收藏
	private void removeFavorites() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);

		Http.post(this, getString(R.string.APP_REMOVE_COLLECTRES), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The reset to 0 repeats the value onClick has already set; the star icon
						// was also swapped before this request was sent.
						flag = 0;
						Tool.Toast(ResourceDetailActivity.this, "移除收藏的资源成功");
					}
				});
	}

	// 学习资源
	private void addLearnRes() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);

		Http.post(this, getString(R.string.APP_LEARNRES), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						// The response is ignored; the request only records on the server that the
						// account opened this resource.
						super.onSuccess(t);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the cases below cover only this screen's three
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_push:
			// 分享
			String title = "" + mdata.get("resName");
			String text = UserSP.getUserName(this)
					+ "给您分享了资源:"
					+ mdata.get("resName");
			// With no image URL, the shareImage string resource is used as the share image.
			String image="" + mdata.get("imgUrl");
			if (Tool.isEmpty(""+mdata.get("imgUrl"))) {
				image=getString(R.string.shareImage);
			} 
			// The link is the shareUrl prefix followed by the resource id; for example id 15 gives
			// shareUrl + "15".
			String url = getString(R.string.shareUrl)+Tool.getLongValue(
					 mdata.get("id"));
			umsShare(title, text, image, url);
			break;
		case R.id.btn_study:
			//学习
			addLearnRes();
			studyRes();
			break;
		case R.id.ib_collection:
			// The icon and flag change at once, before the server answers, so a failed request
			// leaves the icon out of step with the server.
			if (flag == 0) {
				flag = 1;
				ib_collection.setImageResource(R.drawable.star01);
				addFavorites();
			} else {
				flag = 0;
				ib_collection.setImageResource(R.drawable.star02);
				removeFavorites();
			}
			break;
		}
	}

	/**
	 * 友盟分享
	 * 
	 * @param title
	 * @param text
	 * @param image
	 * @param url
	 */
	private void umsShare(String title, String text, String image, String url) {

		// One image object is shared by the WX, circle and QZone contents; the QQ content sets no
		// image.
		UMImage img = new UMImage(this, image);
		// 设置微信分享所需要的参数
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(text);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(img);
		mController.setShareMedia(weixinContent);
		// 设置微信朋友圈分享时所需要 的参数
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(text);
		circleMedia.setTitle(title);
		circleMedia.setTargetUrl(url);
		circleMedia.setShareImage(img);
		mController.setShareMedia(circleMedia);
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(text);
		qqShareContent.setTitle(title);
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);

		/** QQ空间所需要的参数 */
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(text);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		qzone.setShareImage(img);
		mController.setShareMedia(qzone);

		// The Tencent weibo content is built around a video object whose link is the share URL,
		// with the same thumbnail and title.
		UMVideo umVideo = new UMVideo(url);
		umVideo.setThumb(img);
		umVideo.setTitle(title);
		// 设置腾讯微博所需要所需要的参数
		TencentWbShareContent tencentContent = new TencentWbShareContent(umVideo);
		tencentContent.setShareContent(text);
		mController.setShareMedia(tencentContent);

		// The generic text joins the share text and the link with a colon, and openShare then
		// shows the panel with each media set above.
		mController.setShareContent(text + ":" + url);
		mController.openShare(this, false);
	}

	
	/**
	 * 学习资源
	 */
	private void studyRes(){
		
		List<Map<String,Object>> files=(List<Map<String,Object>>)mdata.get("fileList");
		
		 // A video opens only when fileList holds exactly one file. Its fileName is copied into
		 // mdata, and the whole map is passed to MediaPlayActivity as a SerializableMap under
		 // "resource".
		 if("2".equals("" + mdata.get("type"))){
			 if(files!=null && files.size()==1){
					mdata.put("fileName", files.get(0).get("fileName"));
						Intent ii = new Intent(ResourceDetailActivity.this,
								MediaPlayActivity.class);

						SerializableMap myMap = new SerializableMap();
						myMap.setMap(mdata);
						Bundle bundle = new Bundle();
						bundle.putSerializable("resource", myMap);
						ii.putExtras(bundle);
						startActivity(ii);
				} 
		 }else if("1".equals("" + mdata.get("type"))){
			 // Each file's path becomes a one-entry map under "url" for the image viewer; without
			 // files the tap does nothing.
			 if(files==null){
				 return;
			 }
			 ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
			 for(Map<String,Object> file:files){
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", ""+file.get("path"));
					photos.add(map);
			 }
			Intent ii = new Intent(this, Activity_ShowImgContent.class);
			ii.putExtra("viewList", photos);
			startActivity(ii);
			 
		 }else{
			 // Documents, like videos, need exactly one file. The file name comes from SubStrUtil
			 // applied to its pdfUrl and is saved under getSDPath(); for example a name "a.pdf"
			 // gives target getSDPath() + "/a.pdf".
			 if(files!=null && files.size()==1){
				 SubStrUtil strUtil = new SubStrUtil(""+files.get(0).get("pdfUrl"));
					filepath = strUtil.getFullName();
					target = getSDPath() + "/" + filepath;// 将要保存文件的路径
					// The true argument asks for a resumable download into target. Success shows a
					// toast and opens the local file in MuPDFActivity with ACTION_VIEW.
					Http.download(this,  ""+files.get(0).get("pdfUrl"), true, target,
							new AjaxCallBack<File>() {
								@Override
								public void onSuccess(File t) {
									super.onSuccess(t);
									Toast.makeText(ResourceDetailActivity.this,
											"下载成功", Toast.LENGTH_LONG).show();
									Uri uri = Uri.parse(target);
									Intent intent = new Intent(
											ResourceDetailActivity.this,
											MuPDFActivity.class);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(uri);
									startActivity(intent);
								}
							    @Override
							    public void onFailure(Throwable t, int errorNo, String strMsg) {
							    	super.onFailure(t, errorNo, strMsg);
							    	
							    	// HTTP 416 (range not satisfiable) on a resumed download opens
							    	// the local file exactly like a success; every other error
							    	// shows only a toast.
							    	switch (errorNo) {
							    	case 416:
							    		// 文件已下载完整，直接打开
							    		Uri uri = Uri.parse(target);
										Intent intent = new Intent(ResourceDetailActivity.this, MuPDFActivity.class);
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(uri);
										startActivity(intent);
										break;
							    		
									default:
										Tool.Toast(ResourceDetailActivity.this, "下载出错");
										break;
									}
							    }
							});
			 }
			 
		 }
		 	
	}
	/**
	 * 得到SD卡路径
	 **/
	private String getSDPath() {
		File sdDir = getFilesDir();
		// The external storage root is used when it reports MEDIA_MOUNTED, otherwise the app's
		// own files directory.
		boolean sdExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir.toString();
	}
}
