/*
 * Shows another user's class circle posts, found by accountId, page by page below a header with
 * their name and avatar. The XListView2Activity base provides lv, mData, adapter, pageNumber,
 * pageSize and onFinishgetDate. getData posts one page request and hands the response to
 * onFinishgetDate, and setAdapter binds each post map to a row. Tapping a post opens its detail
 * screen for a result, and a returned edit replaces that post's map in place. Tapping the avatar
 * opens the contact detail screen without a "from" marker.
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
import com.dravetro.parent.util.DateUtil;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.widget.XListView2Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FriendPhotoActivity extends XListView2Activity<Map<String, Object>> {

	private String account, accountId, name, phone, face;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so accountId and name are already set when
		// code inside it runs.
		account = getIntent().getStringExtra("account");
		accountId = getIntent().getStringExtra("accountId");
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		face = getIntent().getStringExtra("face");
		super.onCreate(savedInstanceState);
		initLayout();
	}

	private void initLayout() {
		initTitle(name);
		View headView = LayoutInflater.from(this).inflate(R.layout.head_bjq,
				null);
		TextView tv_name = (TextView) headView.findViewById(R.id.tv_name);
		ImageView iv_icon = (ImageView) headView.findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(this);
		tv_name.setText(name);
		if (!Tool.isEmpty(face)) {
			MyApplication.finalBitmap.display(iv_icon, face);
		}
		// The inflated header occupies a row ahead of the posts, which the click offset below has
		// to skip.
		lv.addHeaderView(headView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions 0 and 1 are rows ahead of the posts, so position 2 maps to mData index
				// 0, and taps on those two rows do nothing.
				if (position > 1) {
					// The post is copied into a HashMap so it can travel as a Serializable extra.
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.putAll(mData.get(position - 2));
					Intent intent = new Intent(FriendPhotoActivity.this,
							ClassCircleInfoActivity.class);
					intent.putExtra("data", data);
					intent.putExtra("position", position - 2);
					// Request code 100 is what onActivityResult matches.
					startActivityForResult(intent, 100);
				}

			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 300 from request 100 counts as an edited post; the returned position
		// already has the header offset removed.
		if (requestCode == 100 && resultCode == 300) {
			int position = data.getIntExtra("position", 0);
			HashMap<String, Object> item = (HashMap<String, Object>) data
					.getSerializableExtra("data");
			// The map in mData is cleared and refilled rather than replaced, so the adapter keeps
			// the same object and the clear drops keys missing from the new data.
			mData.get(position).clear();
			mData.get(position).putAll(item);
			adapter.notifyDataSetChanged();
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_icon:
				// No "from" extra is put, so a tap on the profile area there closes it and returns
				// here.
				Intent intent = new Intent(this, ContactInfoActivity.class);
				intent.putExtra("account", account);
				intent.putExtra("accountId", accountId);
				intent.putExtra("name", name);
				intent.putExtra("phone", phone);
				intent.putExtra("face", face);
				startActivity(intent);
				break;

		}
	}

	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Map<String, Object>>(this, mData,
				R.layout.item_myphoto) {

			@Override
			public void convert(ViewHolder helper, Map<String, Object> item,
								int position) {
				List<Map<String, Object>> photos = (List<Map<String, Object>>) item
						.get("photos");
				// Only the first photo of a post is shown, and a post without photos hides the
				// image view.
				if (!photos.isEmpty()) {
					Map<String, Object> photo = photos.get(0);
					helper.getView(R.id.iv).setVisibility(View.VISIBLE);
					helper.setImageUrl(R.id.iv, photo.get("url") + "");
				} else {
					helper.getView(R.id.iv).setVisibility(View.GONE);
					helper.setImageUrl(R.id.iv, "");
				}
				helper.setText(R.id.tv_content, item.get("content") + "");
				// Month and day labels both come from the createTime text through DateUtil.
				String month = DateUtil
						.getDateMonth(item.get("createTime") + "");
				String day = DateUtil.getDateDay(item.get("createTime") + "");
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
		AjaxParams params = new AjaxParams();
		params.put("accountId", accountId);
		// Paging values from the base class are sent as strings.
		params.put("pageNumber", pageNumber + "");
		params.put("pageSize", pageSize + "");
		Http.post(this, getString(R.string.APP_GET_CLASSCARCLEINFO_BYACCOUNTID),
				params, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The whole response goes to the base class's onFinishgetDate.
						onFinishgetDate(t);
					}
				});
	}
}
