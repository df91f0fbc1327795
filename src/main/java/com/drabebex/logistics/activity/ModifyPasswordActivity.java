/*
 * Lets a signed-in user change their login password. The sure button checks the three fields in a
 * fixed order, then sends the old and new passwords with the stored user id through HttpClient.
 * The reply comes back on jobCallback, which wraps it in a Message for ModifyPasswordHandler. When
 * the reply parses with suc "1", the handler deletes the local userInfo table, broadcasts a logout
 * and closes the screen. The progress dialog shown before the request is dismissed for every reply
 * the handler gets.
 */
package com.drabebex.logistics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;

public class ModifyPasswordActivity extends BaseActivity {
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity,
	 * normally the main thread, so handleMessage can touch views and show toasts.
	 */
	private ModifyPasswordHandler mHandler = new ModifyPasswordHandler();
	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mNewPasswordAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The soft keyboard is hidden on every click, including back, before the click is handled.
		hideIM(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sure:
			String password = mNewPassword.getText().toString().trim();
			String oldPassword = mOldPassword.getText().toString().trim();
			String passwordAgin = mNewPasswordAgain.getText().toString().trim();
			// The checks stop at the first failure, so only one toast appears. For example, an
			// empty old password with mismatched new passwords reports only the old-password
			// message. The pattern check on the new password runs before the confirmation field is
			// looked at.
			if (TextUtils.isEmpty(oldPassword)) {
				Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
			}  else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			} else if(!Tool.isPasword(password)){
				Toast.makeText(this, "密码必须是6-15位数字字母组合", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(passwordAgin)){
				Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
			} else if(!password.equals(passwordAgin)){
				Toast.makeText(this, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
			}else{
				show(this, "请稍等...");
				// The user id comes from the locally stored user record. passwordAgin is sent too,
				// although at this point it always equals password.
				RegisterBean rBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
				HttpClient httpClient = new HttpClient();
				httpClient.modifyPassword(jobCallback, rBean.getUserId()+"", oldPassword,password,passwordAgin,"http://api.example:8888/user/havePwd");
			}
			
			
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
		title.setText("修改登录密码");
		back.setImageResource(R.drawable.back);
		mOldPassword = (EditText) findViewById(R.id.old_password);
		mNewPassword = (EditText) findViewById(R.id.new_password);
		mNewPasswordAgain = (EditText) findViewById(R.id.new_password_agin);

		Button sure = (Button) findViewById(R.id.sure);

		back.setOnClickListener(this);
		sure.setOnClickListener(this);

	}

	/**
	 * A view without a window token is skipped, and any exception from the input method service is
	 * swallowed, so a click never fails here.
	 */
	private void hideIM(View edt) {
		try {

			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			IBinder windowToken = edt.getWindowToken();

			if (windowToken != null) {

				im.hideSoftInputFromWindow(windowToken, 0);

			}

		} catch (Exception e) {

		}
	}

	/**
	 * Maps the raw response to a message. Null or empty jsonString becomes what -1, a connection
	 * error. Anything else becomes what 1, with the JSON text as obj.
	 */
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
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

	/**
	 * 修改密码
	 */
	private class ModifyPasswordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the switch, so it closes for both the error case and
			// the reply case.
			cancle(ModifyPasswordActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(ModifyPasswordActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;

			case 1:
				Gson gson = new Gson();
				// A null bean falls through to the generic failure toast. A non-"1" suc shows the
				// server's mes text instead.
				RegisterBean rBean = gson.fromJson((String)msg.obj, RegisterBean.class);
				if(rBean!=null){
					if(rBean.getSuc().equals("1")){
						 //修改成功，清空本地的用户信息并通知注销
				    	Toast.makeText(ModifyPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				        // After the table is cleared, later selectUserInfo calls no longer find
				        // this user's stored record.
				        LogisticsDBHelper.getInstance(ModifyPasswordActivity.this).delectTable("userInfo");
				        
						Intent intent = new Intent();
						// The broadcast carries receiverString "logout" to any receiver registered
						// for this action, and then the screen finishes.
						intent.setAction("com.aifeng.voiceim");
						intent.putExtra("receiverString", "logout");
						sendBroadcast(intent);
				    	finish();
					}else{
				    	Toast.makeText(ModifyPasswordActivity.this, rBean.getMes(), Toast.LENGTH_SHORT).show();
					}
				}else{
			    	Toast.makeText(ModifyPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
				break;
				
			}
            

		}

	}

}
