package com.dravetro.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.MyBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机图库选择图片：额外参数data为已选的图片路径，点"确定"返回结果码200和选中的路径（data）
 */
public class SelectImageActivity extends BaseActivity {
	private final int RESULT_CODE_PHOTO = 200;
	private List<String> images = new ArrayList<String>();
	private ArrayList<String> chosen = new ArrayList<String>();
	private MyAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		initTitle("选择图片");
		chosen.addAll((ArrayList<String>) getIntent().getSerializableExtra("data"));
		loadImages();
		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter = new MyAdapter(this, images));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else {
					chosen.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.bt_ok).setOnClickListener(this);
	}

	/**
	 * 查询手机上的图片，最新的在前
	 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_ok:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("data", chosen);
			setResult(RESULT_CODE_PHOTO, intent);
			finish();
			break;
		}
	}

	class MyAdapter extends MyBaseAdapter<String> {

		public MyAdapter(Context context, List<String> listDatas) {
			super(context, listDatas);
		}

		class Holder {
			ImageView iv;
			TextView tv_check;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_image, parent, false);
				holder = new Holder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_check = (TextView) convertView.findViewById(R.id.tv_check);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String path = listDatas.get(position);
			// 只解码缩小的图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= 150 && options.outHeight / (sampleSize * 2) >= 150) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			holder.iv.setImageBitmap(BitmapFactory.decodeFile(path, options));
			if (chosen.contains(path)) {
				holder.tv_check.setVisibility(View.VISIBLE);
				holder.iv.setAlpha(0.6f);
			} else {
				holder.tv_check.setVisibility(View.GONE);
				holder.iv.setAlpha(1f);
			}
			return convertView;
		}
	}
}
