/*
 * Filters the contacts stored in the local FinalDb by name as the user types, and lists the
 * matches. contactInfos is the single list behind the adapter: every search clears and refills it
 * in place, then notifies the adapter. An empty query shows all contacts again, as the first load
 * does. Pressing the keyboard's search key only hides the keyboard and, for a non-empty query,
 * updates the not-found view. Tapping a match opens that contact's details.
 */
package com.dravetro.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.CommonAdapter;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.ViewHolder;
import com.dravetro.parent.bean.ContactInfo;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: SearchContactActivity
 * @Description: 搜索联系人
 */
public class SearchContactActivity extends BaseActivity {

	/**
	 * Shared with the adapter, so it is mutated in place rather than replaced.
	 */
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
	
	private ListView lv;
	
	private EditText et_search;
	
	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_contact);
		
		initTitle("搜索联系人");
		
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
	       @Override 
	       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
	           if (actionId ==EditorInfo.IME_ACTION_SEARCH) { 
	        	   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        	   // toggleSoftInput flips the keyboard's state; with HIDE_NOT_ALWAYS it closes a
	        	   // keyboard the user opened implicitly.
	        	   imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	               
	        	   String key = Tool.getTvString(et_search);
	               // A blank query skips the not-found check here, because afterTextChanged
	               // already lists all contacts for it.
	               if(!Tool.isEmpty(key)){
	            	   ViewUtil.showNotFoundView(SearchContactActivity.this,lv,contactInfos.isEmpty(),"没有找到联系人");
	               }
	               return true; 
	           } 
	           return false; 
	       } 
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each keystroke re-queries the database.
				String search = s.toString();
				if(!Tool.isEmpty(search)){
					contactInfos.clear();
					// double quotes inside the quoted literal are escaped by doubling them
					List<ContactInfo> list = MyApplication.finalDb.findAllByWhere(ContactInfo.class, " name like \"%"+search.replace("\"", "\"\"")+"%\"");
					contactInfos.addAll(list);
					adapter.notifyDataSetChanged();
				}else{
					contactInfos.clear();
					List<ContactInfo> list = MyApplication.finalDb.findAll(ContactInfo.class);
					contactInfos.addAll(list);
					adapter.notifyDataSetChanged();
				}
				// Shown or hidden after both branches, so the message tracks whether the latest
				// query matched anything.
				ViewUtil.showNotFoundView(SearchContactActivity.this,lv,contactInfos.isEmpty(),"没有找到联系人");
			}
		});

		// Initial load before the list is built, so the first frame shows every contact.
		List<ContactInfo> list = MyApplication.finalDb.findAll(ContactInfo.class);
		contactInfos.addAll(list);
		
		lv = (ListView) findViewById(R.id.lv);
		// The adapter is kept in the field so the text watcher can notify it after refilling
		// contactInfos.
		lv.setAdapter(adapter = new CommonAdapter<ContactInfo>(this, contactInfos,R.layout.item_contact_child) {
			@Override
			public void convert(ViewHolder helper, ContactInfo item,int position) {
				helper.setText(R.id.tv, item.getName());
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				Intent intent = new Intent(SearchContactActivity.this, ContactInfoActivity.class);
				intent.putExtra("account",contactInfos.get(position).getAccount());
				// accountId is sent as a String, matching the string accountId extra that
				// MyPhotoActivity also passes to ContactInfoActivity.
				intent.putExtra("accountId",String.valueOf(contactInfos.get(position).getAccountId()));
				intent.putExtra("name",contactInfos.get(position).getName());
				intent.putExtra("phone",contactInfos.get(position).getTelephone());
				// Marks the caller for ContactInfoActivity; MyPhotoActivity's icon click does not
				// set this extra.
				intent.putExtra("from","ContactFragment");
				startActivity(intent);
			}
		});
	}
}
