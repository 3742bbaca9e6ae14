/*
 * Shows one contact's photo posts as a paged list: a header with the contact's name and face, a
 * camera header, then one row per post fetched for that accountId. getData posts accountId with
 * the base class's pageNumber and pageSize and hands the reply to onFinishgetDate, which fills
 * mData for the adapter built in setAdapter. Tapping a post or the camera starts another screen
 * with request code 100. onActivityResult then either refreshes the whole list or patches a single
 * row in place.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.CommonAdapter;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.ViewHolder;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.DateUtil;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.widget.XListView2Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Title: MyPhotoActivity
 * @Description: 个人相册
 */
public class MyPhotoActivity extends XListView2Activity<Map<String, Object>> {

	/**
	 * Contact identity copied from the launching intent, shown in the header and passed on
	 * unchanged when the face icon is tapped.
	 */
	private String account, accountId,name,phone,face;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The extras are stored before super.onCreate runs, so accountId and the rest are already
		// set during the base class's creation.
		account = getIntent().getStringExtra("account");

		accountId = getIntent().getStringExtra("accountId");

		name = getIntent().getStringExtra("name");

		phone = getIntent().getStringExtra("phone");

		face= getIntent().getStringExtra("face");
		
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate because it uses lv from the base class.
		initLayout();
	}
	
	private void initLayout(){
		initTitle("个人相册");
		
		View headView = LayoutInflater.from(this).inflate(R.layout.head_bjq, null);
		TextView tv_name = (TextView) headView.findViewById(R.id.tv_name);
		ImageView iv_icon = (ImageView) headView.findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(this);
		tv_name.setText(name);
		// With no face URL the icon keeps whatever image the layout gives it.
		if(!Tool.isEmpty(face))MyApplication.finalBitmap.display(iv_icon, face);

		View headView_Camera = LayoutInflater.from(this).inflate(R.layout.head_myphoto, null);
		headView_Camera.findViewById(R.id.iv_camera).setOnClickListener(this);
		
		// Headers are added before any data row, so list positions for posts are shifted past
		// them.
		lv.addHeaderView(headView);
		lv.addHeaderView(headView_Camera);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions 0 to 2 are treated as non-data rows; for example, position 3 maps to
				// mData index 0 and position 5 to index 2.
				if(position > 2){
					// The row is copied into a HashMap because putExtra needs a Serializable,
					// which the Map interface does not guarantee.
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.putAll(mData.get(position-3));
					Intent intent = new Intent(MyPhotoActivity.this, ClassCircleInfoActivity.class);
					intent.putExtra("data", map);
					intent.putExtra("position",position-3);//所选取的条目
					// Uses the same request code as the camera screen, so onActivityResult tells
					// the two apart only by result code.
					startActivityForResult(intent, 100);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The base handler runs first, so views it handles keep working alongside the two cases
		// below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_icon:
			Intent intent = new Intent(this, ContactInfoActivity.class);
			intent.putExtra("account", account);
			intent.putExtra("accountId", accountId);
			intent.putExtra("name", name);
			intent.putExtra("phone", phone);
			intent.putExtra("face", face);
			startActivity(intent);
			break;
		case R.id.iv_camera:
			Intent intent2 = new Intent(this, ClassCircleCreateActivity.class);
			// The class id comes from ChildSP storage, not from the contact shown on this page.
			intent2.putExtra("classId", ChildSP.getClassId(this));
			startActivityForResult(intent2, 100);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 100 ){
			// Result 200 reloads every page from the server, while result 300 updates one already
			// loaded row.
			if(resultCode == 200){
				onRefresh();
			}
			if(resultCode == 300){
				// Missing position falls back to 0, which here is an mData index, already offset
				// by 3.
				int position = intent.getIntExtra("position", 0);
				HashMap<String, Object> item = (HashMap<String, Object>) intent.getSerializableExtra("data");
				// Clearing and refilling the same map keeps the object that mData and the adapter
				// already hold.
				mData.get(position).clear();
				mData.get(position).putAll(item);
				adapter.notifyDataSetChanged();
			}
		}
	}
		
	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Map<String, Object>>(this, mData, R.layout.item_myphoto) {
			@SuppressWarnings("unchecked")
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item,int position) {
				// Only the first photo of a post is shown in its row.
				List<Map<String, Object>> photos = (List<Map<String, Object>>) item.get("photos");
				if(!photos.isEmpty()){
					Map<String, Object> photo = photos.get(0);
					helper.getView(R.id.iv).setVisibility(View.VISIBLE);
					helper.setImageUrl(R.id.iv, "" + photo.get("url"));
				}else{
					// Setting an empty URL as well as hiding stops a recycled row from keeping the
					// previous post's image.
					helper.getView(R.id.iv).setVisibility(View.GONE);
					helper.setImageUrl(R.id.iv, "");
				}

				// String concatenation turns a missing content into the text "null".
				helper.setText(R.id.tv_content, "" + item.get("content"));

				String month = DateUtil.getDateMonth("" + item.get("createTime"));
				String day = DateUtil.getDateDay("" + item.get("createTime"));
				// A recycled row gets its month back when the post is not today's.
				helper.getView(R.id.tv_month).setVisibility("今天".equals(day) ? View.GONE : View.VISIBLE);
				helper.setText(R.id.tv_day, day);
				helper.setText(R.id.tv_month, month);
			}
		};
		
		lv.setAdapter(adapter);
	}

	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", accountId);
		ajaxParams.put("pageNumber", pageNumber + "");
		ajaxParams.put("pageSize", pageSize + "");
		Http.post(this, getString(R.string.APP_GET_CLASSCARCLEINFO_BYACCOUNTID), ajaxParams,
			new AjaxCallBack<Map<String, Object>>() {
				@Override
				public void onSuccess(Map<String, Object> t) {
					super.onSuccess(t);
					// onFinishgetDate is only reached on success, so a failed request leaves the
					// list as it was.
					onFinishgetDate(t);
				}
			});
	}
}
