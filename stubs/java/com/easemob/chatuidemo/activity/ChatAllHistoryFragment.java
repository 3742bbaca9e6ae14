// Stand-in for the chat service's UI library (no chat service is contacted): the list of conversations, which is always empty.
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChatAllHistoryFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tv = new TextView(getActivity());
		tv.setText("暂无会话");
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(30, 30, 30, 30);
		return tv;
	}

	/** Reloads the conversations; there are none. */
	public void refresh() {
	}
}
