package com.dravetro.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.activity.ResourceListActivity;
import com.dravetro.parent.util.Tool;

/**
 * 资源界面的父类：标题栏变成搜索框。
 */
public class ResourcesBaseActivity extends BaseActivity {

	/**搜索框*/
	public EditText et_search_content;

	/**
	 * 把标题栏变成搜索框
	 * @param activity 当前界面
	 * @param isResources true:资源首页  false:已经是搜索结果列表，搜索后关闭当前界面
	 */
	public void initSeachEdit(final Activity activity, final boolean isResources) {
		initTitle("");
		tv_title.setVisibility(View.GONE);

		//搜索框放在返回和“搜索”之间
		et_search_content = new EditText(activity);
		et_search_content.setHint("搜索资源");
		et_search_content.setSingleLine(true);
		et_search_content.setInputType(InputType.TYPE_CLASS_TEXT);
		et_search_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		et_search_content.setBackgroundColor(Color.WHITE);
		int padding = dp(6);
		et_search_content.setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(32));
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.tvBack);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.tv_right);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = dp(8);
		lp.rightMargin = dp(8);
		((RelativeLayout) tv_title.getParent()).addView(et_search_content, lp);

		tv_right.setText("搜索");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(activity, isResources);
			}
		});
		et_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(activity, isResources);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 搜索资源
	 */
	private void search(Activity activity, boolean isResources) {
		String keyword = Tool.getTvString(et_search_content);
		if (Tool.isEmpty(keyword)) {
			Tool.Toast(activity, "请输入搜索内容");
			return;
		}
		Tool.hideSoftInput(activity, et_search_content);
		Intent intent = new Intent(activity, ResourceListActivity.class);
		intent.putExtra("keyword", keyword);
		activity.startActivity(intent);
		//已经是搜索结果列表时关闭当前界面，结果不叠加
		if (!isResources) {
			activity.finish();
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
