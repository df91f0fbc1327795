/*
 * Shows one system message. The id passed in the launching intent is sent to the server, and
 * SysMessageInfoHandler parses the reply into a send time and body text. jobCallback only converts
 * the finished job into a Message (-1 for an empty reply, 1 with the JSON), so all view changes
 * happen in the handler.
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
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

public class SysMessageInfoActivity extends BaseActivity{
	
	private TextView mDate;
	private TextView mContent;
	private SysMessageInfoHandler mHandler = new SysMessageInfoHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info);
		findViewById();
		show(SysMessageInfoActivity.this, "努力加载中...");
		HttpClient httpClient = new HttpClient();
		// The launching intent must carry an int extra named id; the request starts immediately
		// behind a loading dialog.
		httpClient.messageInfo(jobCallback, getIntent().getExtras().getInt("id"),"http://www.logistics.example:8888/basedata/sysMessage/info");
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back  = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("消息详情");
		mDate = (TextView) findViewById(R.id.date);
		mContent = (TextView) findViewById(R.id.content);
	}
	
	private class SysMessageInfoHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismisses the loading dialog for every reply, including failures.
			cancle(SysMessageInfoActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(SysMessageInfoActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				MessageInfoBean messageInfoBean = new Gson().fromJson((String)msg.obj, MessageInfoBean.class);
				// Fields are filled only when suc equals 1; otherwise the date and content views
				// keep whatever text the layout gave them.
				if(messageInfoBean!=null&&messageInfoBean.getSuc()==1){
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					// send_time is read as epoch milliseconds and printed as year-month-day
					// hour:minute in the device's default time zone.
					mDate.setText(df.format(Long.valueOf(messageInfoBean.getMessage().getSend_time())));
					mContent.setText(messageInfoBean.getMessage().getContent());
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	
	private JobCallback jobCallback = new JobCallback() {
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		};
	};
	

}
