// Stand-in for the video player: shows which video it was asked to play (the "fileName" of the
// "resource" extra, a SerializableMap).
package com.bokecc.sdk.mobile.demo.play;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dravetro.parent.bean.SerializableMap;

public class MediaPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SerializableMap resource = (SerializableMap) getIntent().getSerializableExtra("resource");
		Object fileName = resource == null || resource.getMap() == null ? null
				: resource.getMap().get("fileName");
		TextView tv = new TextView(this);
		tv.setText("播放视频: " + fileName);
		tv.setPadding(30, 30, 30, 30);
		setContentView(tv);
	}
}
