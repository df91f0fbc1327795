/*
 * Lets the signed-in user send a feedback text and closes the screen on success. The submit button
 * checks the trimmed text, shows a progress display and posts the text with the stored user id.
 * jobCallback converts the reply into a Message for FeadbackHandler, which closes the progress
 * display and reports the result parsed by Gson.
 */
package com.drabebex.logistics.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;

public class FeadBackActivity extends BaseActivity {
	
	private FeadbackHandler mHandler = new FeadbackHandler();
	private EditText mContent;
	
	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message message = new Message();
			if (TextUtils.isEmpty(job.jsonString)){
				message.what = -1;
			}else {
				message.what = 1;
				message.obj = job.jsonString;
			}
			mHandler.sendMessage(message);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fead_back);
		findViewById();
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.top_right:
				// Because the text is trimmed, text made only of spaces counts as empty and is
				// refused before any request is sent.
				String content = mContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)){
					Toast.makeText(this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
				}else {
					show(this, "请稍等...");
					RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
					HttpClient httpClient = new HttpClient();
					httpClient.feadBack(jobCallback, bean.getUserId(), content, "http://www.logistics.example:8888/user/feedback");
				}
				break;
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		mContent = (EditText) findViewById(R.id.content);
		TextView commit = (TextView) findViewById(R.id.top_right);
		commit.setText("提交");
		title.setText("意见反馈");
		
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
	}
	
	private class FeadbackHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress display is closed first for every reply, so an error also ends the
			// wait.
			cancle(FeadBackActivity.this);
			switch (msg.what){
				case -1:
					Toast.makeText(FeadBackActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					RegisterBean bean = new Gson().fromJson((String)msg.obj, RegisterBean.class);
					if (bean != null){
						// A suc value of "1" means success and closes the screen. Otherwise the
						// server's mes text is shown, and a null parse result gets a generic
						// failure message.
						if (bean.getSuc().equals("1")){
							Toast.makeText(FeadBackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
							finish();
						}else {
							Toast.makeText(FeadBackActivity.this, bean.getMes(), Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(FeadBackActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}
}
