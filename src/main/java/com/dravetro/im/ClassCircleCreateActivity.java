/*
 * Lets the user write a class-circle post with text, picked images or both, and send it to the
 * server for the class ids in classIds. With no images the post request goes out at once. With
 * images, upLoadImage starts MyThread, which compresses every picked file into one upload request
 * and hands it to handler on the main thread. The handler uploads the batch, then passes the
 * server's returned paths to createMsg, which posts the message and finishes with result 200.
 * gvDatas, the list of local image paths, is shared by the grid adapter, the picker round trip and
 * the upload thread.
 */
package com.dravetro.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.google.gson.Gson;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.MyBaseAdapter;
import com.dravetro.parent.activity.SelectImageActivity;
import com.dravetro.parent.util.BitmapCompressor;
import com.dravetro.parent.util.BitmapUl;
import com.dravetro.parent.util.DialogUtil;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ClassCircleCreateActivity extends BaseActivity {
	private EditText editText;
	/**
	 * Local file paths of the chosen images. The adapter holds this same list object, so changes
	 * show after notifyDataSetChanged.
	 */
	private ArrayList<String> gvDatas = new ArrayList<String>();
	private MyAdapter adapter;
	private TextView tv_num;
	private GridView gv;
	private final int REQUEST_CODE = 100;
	/**
	 * Serves both as the picker's success code and as the result returned to this activity's
	 * caller after a post is created.
	 */
	private final int RESULT_CODE_PHOTO = 200;
	/**
	 * Holds zero or one id from the "classId" extra. It is sent as a JSON array, so an absent id
	 * is sent as [].
	 */
	private List<String> classIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bjq_create);
		String classId = getIntent().getStringExtra("classId");
		if (!Tool.isEmpty(classId)) {
			classIds.add(classId);
		}
		initLayout();
	}

	/**
	 * imagePaths are the paths returned by the batch upload, or an empty list when nothing was
	 * picked. Gson turns both lists into JSON arrays, for example ["a","b"] or []. Only success is
	 * handled here.
	 */
	private void createMsg(List<String> imagePaths) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("classIds", new Gson().toJson(classIds));
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("content", Tool.getTvString(editText));
		ajaxParams.put("imagePaths", new Gson().toJson(imagePaths));
		Http.post(this, getString(R.string.APP_CREATE_CLASSCARCLEINFO),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(getApplicationContext(), "创建成功!");
						Intent intent = new Intent();
						setResult(RESULT_CODE_PHOTO, intent);
						finish();
					}
				});
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the main thread even though MyThread sends the message. It dismisses the progress
	 * dialog that upLoadImage showed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			DialogUtil.dismissProgress();
			AjaxParams ajaxParams = (AjaxParams) msg.obj;
			Http.post(ClassCircleCreateActivity.this,
					getString(R.string.APP_UPLOADBATCH), ajaxParams,
					new AjaxCallBack<Map<String, Object>>() {
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Map<String, Object> t) {
							super.onSuccess(t);
							// The upload response's "data" entry must be the list of uploaded
							// paths that createMsg sends on.
							List<String> imagePaths = (List<String>) t
									.get("data");
							createMsg(imagePaths);
						}
					});
		}
	};

	private void upLoadImage() {
		// The progress dialog stays up until handler receives the finished parameters.
		DialogUtil.showProgress(this, "正在处理图片...");
		new MyThread().start();
	}

	private void initLayout() {
		initTitle("新建信息");
		findViewById(R.id.bt_send).setOnClickListener(this);
		tv_num = (TextView) findViewById(R.id.tv_num);
		editText = (EditText) findViewById(R.id.et_input);
		gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter = new MyAdapter(this, gvDatas));
		// Tapping any cell opens the picker with the current selection, not only the add cell.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ClassCircleCreateActivity.this,
						SelectImageActivity.class);
				intent.putExtra("data", gvDatas);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int sum = str.length();
				// The counter is 250 minus the text length, so 10 typed characters show 240.
				tv_num.setText("还可输入" + (250 - sum) + "字");
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_send:
			String content = Tool.getTvString(editText);
			// Sending is refused only when both the text and the image list are empty. Text alone
			// or images alone is allowed.
			if (Tool.isEmpty(content) && gvDatas.isEmpty()) {
				Tool.Toast(getApplicationContext(), "请输入文字或选择照片");
				return;
			}
			if (gvDatas.isEmpty()) {
				createMsg(new ArrayList<String>());
			} else {
				upLoadImage();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			case RESULT_CODE_PHOTO:
				// The picker's result replaces the selection instead of adding to it.
				gvDatas.clear();
				@SuppressWarnings("unchecked")
				ArrayList<String> mDataTemp = (ArrayList<String>) data
						.getSerializableExtra("data");
				this.gvDatas.addAll(mDataTemp);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads each image through BitmapCompressor off the main thread. Each one is added as a file
	 * part named "files0", "files1", and so on, with its path as the file name.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			AjaxParams ajaxParams = new AjaxParams();
			for (int i = 0; i < gvDatas.size(); i++) {
				String path = gvDatas.get(i);
				ajaxParams.put("files" + i, BitmapCompressor
						.decodeInputStreamFromImagePath(path), path);
			}
			Message message = handler.obtainMessage();
			message.obj = ajaxParams;
			handler.sendMessage(message);
		}
	}


	class MyAdapter extends MyBaseAdapter<String> {

		public MyAdapter(Context context, List<String> listDatas) {
			super(context, listDatas);
		}

		@Override
		public int getCount() {
			// Adds one cell for the add-image button. With 3 images the count is 4 and position 3
			// is the button. With none, only the button shows.
			return super.getCount() + 1;
		}

		class Holder {
			ImageView iv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses a recycled cell and its Holder when one is given, and inflates a new cell
			// otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_imageview, null);
				holder = new Holder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The last cell is the "add image" button
			if (position == getCount() - 1) {
				holder.iv.setImageResource(R.drawable.addfile);
				holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imagePath = listDatas.get(position);
				Uri mUri = Uri.parse("content://media/external/images/media");
				Uri mImageUri = null;
				// Scans every image row in MediaStore, sorted by bucket name, for one whose _data
				// column equals the path. The match's _ID is then appended to the media base URI.
				// If no row matches, mImageUri stays null and only the path is passed on.
				Cursor cursor = managedQuery(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
						null, null, "bucket_display_name");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String data = cursor.getString(cursor
							.getColumnIndex("_data"));
					if (imagePath.equals(data)) {
						int imageId = cursor.getInt(cursor
								.getColumnIndex(MediaStore.Images.Media._ID));
						mImageUri = Uri.withAppendedPath(mUri, "" + imageId);
						break;
					}
					cursor.moveToNext();
				}
				// Decodes the thumbnail at a 256 by 256 target size.
				holder.iv.setImageBitmap(BitmapUl.decodeBitmapFixOrientation(
						context, mImageUri, imagePath, 256, 256));
			}
			return convertView;
		}

	}
}
