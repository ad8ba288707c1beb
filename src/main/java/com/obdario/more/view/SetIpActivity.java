/*
 * Lets the user set a server IP and port, stored under "setIp" and "setIpPort", and keeps every
 * submitted pair as "ip:port" strings in a JSON array under "Alliplist". onCreate loads that
 * history into ipList before initView builds the adapter over it; tapping a history row copies its
 * two parts into the input fields. Submitting saves both fields, adds the pair to the history if
 * new, calls SipManager's getServerIpList with 1, and closes the screen.
 */
package com.obdario.more.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdario.common.util.StringUtil;
import com.obdario.control.dialogs.MyToast;
import com.obdario.more.adapter.SetIpAdapter;
import com.obdario.view.BaseActivity;
import com.weihua.tools.SharePreferenceHelp;
import com.calmevik.sip.SipManager;

import java.util.ArrayList;
import java.util.List;

import yueliao.weiling.R;

public class SetIpActivity extends BaseActivity {
	private Button btn_sub;
	private EditText setIp;
	private EditText setIpPort;
	private Button public_titlebar_layou_image_left;
	private ListView listview_setip;
	SetIpAdapter adapter;
	/**
	 * Preference helper holding the current IP, the port and the history.
	 */
	SharePreferenceHelp help=SharePreferenceHelp.getInstance(this);
	List<String> ipList=new ArrayList<String>();
	Gson gson=new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setip_layout);
		// Must run before initView: the adapter keeps whichever list object ipList refers to at
		// that point.
		getAllIpPort();
		initView();
	}
	
	private void initView() {
		TextView title = (TextView) findViewById(R.id.titleTextView);
		title.setText("设置ip");
		listview_setip=(ListView) findViewById(R.id.listview_setip);
		adapter=new SetIpAdapter(this,ipList);
		listview_setip.setAdapter(adapter);
		listview_setip.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				 String listtext= ipList.get(arg2);
				 if(!StringUtil.stringEmpty(listtext)){
					 String[] textip= listtext.split(":");
					 if(textip.length>1){
						 String ip=textip[0];
						 if(!StringUtil.stringEmpty(ip)){
							 setIp.setText(ip);
						 }
						 String pro=textip[1];
						 if(!StringUtil.stringEmpty(pro)){
							 setIpPort.setText(pro);
						 }
					 }
				 }
			}
		});
		
		
		public_titlebar_layou_image_left = (Button) findViewById(R.id.leftButton);
		btn_sub=(Button) findViewById(R.id.btn_sub);
		setIp=(EditText) findViewById(R.id.setIp);
		setIpPort=(EditText) findViewById(R.id.setIpPort);
		// Prefills the fields with the last saved pair.
		String ip=help.getStringValue("setIp");
		String IpPort=help.getStringValue("setIpPort");
		setIp.setText(ip);
		setIpPort.setText(IpPort);
		
		btn_sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both fields must be non-empty; otherwise a toast is shown and nothing is saved.
				if(!StringUtil.stringEmpty(setIp.getText().toString())&&!StringUtil.stringEmpty(setIpPort.getText().toString())){
					String ip=setIp.getText().toString();
					String port=setIpPort.getText().toString();
					help.setStringValue("setIp", ip);
					help.setStringValue("setIpPort", port);
					// Runs after the current values are saved, so the history gains the same pair
					// now stored as current.
					setAllIp(ip,port);
					MyToast.SystemToast(SetIpActivity.this, "设置成功",Toast.LENGTH_LONG);
					SipManager.getInstance().getServerIpList(1);
					finish();
				}else{
					MyToast.SystemToast(SetIpActivity.this, "ip端口不能为空",Toast.LENGTH_LONG);
				}
				
				
			}
		});
		public_titlebar_layou_image_left
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}
	
	/**
	 * 获取所有ip
	 */
	public void getAllIpPort() {
		String allIp=help.getStringValue("Alliplist");
		if(!StringUtil.stringEmpty(allIp)){
			ipList=gson.fromJson(allIp, new TypeToken<List<String>>(){}.getType());
		}
	}
	/**
	 * 保存ip
	 * @param ip
	 * @param port
	 */
	public void setAllIp(String ip,String port) {
		
		// Exact string match on "ip:port"; a repeat returns early without rewriting the stored
		// JSON.
		if(ipList.size()>0){
			for(int i=0;i<ipList.size();i++){
				if(ipList.get(i).equals(ip+":"+port)){
					return;
				}
			}
		}
		ipList.add(ip+":"+port);
		// The whole list is serialized again, keeping the order in which pairs were first
		// submitted.
		String allIp=gson.toJson(ipList);
		help.setStringValue("Alliplist", allIp);
	}
	
}
