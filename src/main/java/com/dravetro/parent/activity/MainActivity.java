package com.dravetro.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.fragment.Fragment1;
import com.dravetro.parent.fragment.Fragment2;
import com.dravetro.parent.fragment.Fragment3;
import com.dravetro.parent.fragment.Fragment4;
import com.dravetro.parent.util.UserSP;
import com.easemob.chatuidemo.ChatLogin;

/**
 * 主界面：底部四个标签（首页、消息、家校、我的），额外参数index（1..4）选择显示的标签。
 */
public class MainActivity extends BaseActivity {
	/** 正在运行的主界面，PushReceiver用它刷新未读数 */
	public static MainActivity instance;

	private static final int[] TAB_IDS = { R.id.rb_home, R.id.rb_msg, R.id.rb_school, R.id.rb_me };
	/** 四个标签的Fragment，第一次显示时创建，之后隐藏/显示 */
	private Fragment[] fragments = new Fragment[4];
	private RadioGroup rg_tab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		MyApplication.getInstance().setLogined(true);
		// 重建时取回已恢复的Fragment
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = fm.findFragmentByTag("tab" + (i + 1));
		}
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					RadioButton rb = (RadioButton) findViewById(TAB_IDS[i]);
					rb.setTextColor(getResources().getColor(TAB_IDS[i] == checkedId ? R.color.blue_font : R.color.gray_font));
					if (TAB_IDS[i] == checkedId) {
						showTab(i + 1);
					}
				}
			}
		});
		rg_tab.check(TAB_IDS[getIntent().getIntExtra("index", 1) - 1]);

		// 登录聊天服务
		ChatLogin.login(UserSP.getAccount(this), UserSP.getPwd(this), new Runnable() {
			@Override
			public void run() {
				MyApplication.getInstance().setHXLogined(true);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		rg_tab.check(TAB_IDS[intent.getIntExtra("index", 1) - 1]);
	}

	/**
	 * 显示第index个标签（1..4），其余隐藏
	 */
	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index - 1) {
				if (fragments[i] == null) {
					fragments[i] = createTab(index);
					transaction.add(R.id.main_container, fragments[i], "tab" + index);
				} else {
					transaction.show(fragments[i]);
				}
			} else if (fragments[i] != null) {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
	}

	private Fragment createTab(int index) {
		switch (index) {
		case 1:
			return new Fragment1();
		case 2:
			return new Fragment2();
		case 3:
			return new Fragment3();
		default:
			return new Fragment4();
		}
	}

	/**
	 * 从其他界面返回时（如应用管理、作业列表）刷新首页菜单和未读数
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		refreshNotReadMsgCount();
	}

	/**
	 * 重画首页菜单上的未读消息数
	 */
	public void refreshNotReadMsgCount() {
		Fragment1 fragment1 = (Fragment1) fragments[0];
		if (fragment1 != null && fragment1.getView() != null) {
			fragment1.refresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
