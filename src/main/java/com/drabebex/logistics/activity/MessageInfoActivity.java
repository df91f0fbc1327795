/*
 * Detail screen for one message. onCreate shows a loading dialog and requests the message using
 * the stored user's id and the id extra, and jobCallback forwards the reply as a Message to
 * MessageInfoHandler. The handler dismisses the dialog, then shows a connection error on an empty
 * reply, or fills in the date and text when suc is 1.
 */
package com.drabebex.logistics.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.MessageInfoBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

/**
 * 消息详情
 * Shows one message's date and text, fetched by the id passed in the intent.
 */
public class MessageInfoActivity extends BaseActivity {

	private TextView mDate;
	private TextView mContent;
	private MessageInfoHandler mHandler = new MessageInfoHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info);
		findViewById();
		show(this, "努力加载中...");
	    // Reads the logged-in user from the local database; the request sends that user id along
	    // with the message id from the intent extras.
	    RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		httpClient.messageInfo(jobCallback,registerBean.getUserId(),getIntent().getExtras().getInt("id") ,"http://www.api-host.example:8888/user/message/info");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("消息详情");
		mDate = (TextView) findViewById(R.id.date);
		mContent = (TextView) findViewById(R.id.content);
	}
	
	
	/**
	 * Handles replies on the main thread; a reply whose suc is not 1 leaves both fields unchanged.
	 */
	private class MessageInfoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(MessageInfoActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(MessageInfoActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				MessageInfoBean messageInfoBean = new Gson().fromJson((String)msg.obj, MessageInfoBean.class);
				if(messageInfoBean!=null && messageInfoBean.getSuc()==1){
					// The pattern gives year-month-day followed by 24-hour hours and minutes.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					mDate.setText(df.format(messageInfoBean.getMessage().getCreateDate()));
					mContent.setText(messageInfoBean.getMessage().getMessage());
				}
				break;
			}
		}
	}
	
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			// An empty body becomes -1; anything else is passed as code 1 for the handler to
			// parse.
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

}
