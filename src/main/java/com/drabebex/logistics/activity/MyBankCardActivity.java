/*
 * Shows the user's bank card screen. On creation it requests page 1 of the cards for the stored
 * user id. The add-card button opens AddCardActivity, and back closes the screen. jobCallback
 * turns the response into a Message for MyBankCardHandler, which shows a connection-error toast
 * when the response was empty.
 */
package com.drabebex.logistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;

/**
 * 我的银行卡
 */
public class MyBankCardActivity extends BaseActivity{
	/**
	 * Sent as the page number of the request. Nothing in this class changes it, so the request
	 * always asks for page 1.
	 */
	private int page = 1;
	/**
	 * Created with the activity, so its messages are handled on the thread that built the
	 * activity.
	 */
	private MyBankCardHandler mHandler = new MyBankCardHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bank_card);
		findViewById();
		// The request is sent only after findViewById has wired the views, so a reply can be
		// handled once it arrives.
		loadData();
	}
	
	private void loadData(){
		RegisterBean rBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		// The numeric user id is turned into a string by concatenation before it is passed on.
		httpClient.myBankCard(jobCallback, rBean.getUserId()+"", page, "http://api.example:8888/user/bankcard/mine");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_card:
			Intent intent = new Intent();
			intent.setClass(this, AddCardActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		title.setText("我的银行卡");
		
		Button addCard = (Button) findViewById(R.id.add_card);
		addCard.setOnClickListener(this);
	}

	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			// An empty or null jsonString becomes what -1; any other text becomes what 1 with the
			// JSON as obj.
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	private class MyBankCardHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(MyBankCardActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				break;
				
			}
		}
	}
	
}
