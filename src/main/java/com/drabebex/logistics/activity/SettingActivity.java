/*
 * Settings screen that opens the password, feedback and about screens, checks for a newer app
 * version, and signs the user out. Two callbacks feed one SettingHandler and are told apart by
 * message code: 1 for the version reply, LOGOUT_SUCCESS for the sign-out reply, and -1 for an
 * empty reply from either. Signing out clears the stored user table and sends the in-app logout
 * broadcast, which this screen's own receiver also listens for. The update dialog exists only
 * after a version reply reports an update, and its two buttons route back through onClick.
 */
package com.drabebex.logistics.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.bean.VersionBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;

public class SettingActivity extends BaseActivity{

	private SettingHandler mHandler = new SettingHandler();
	/**
	 * Message code for a completed sign-out; it differs from 1 (version reply) and -1 (empty
	 * reply), so the shared handler can tell them apart.
	 */
	private static final int LOGOUT_SUCCESS = 3;
	private Dialog mUpdateDialog;
	private VersionBean versionBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		findViewById();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.modify_password:
			Intent i = new Intent();
			i.setClass(SettingActivity.this, ModifyPasswordActivity.class);
			startActivity(i);
			break;
		case R.id.feadback:
			Intent i2 = new Intent();
			i2.setClass(SettingActivity.this, FeadBackActivity.class);
			startActivity(i2);
			break;
		case R.id.about_us:
			Intent i3 = new Intent();
			i3.setClass(SettingActivity.this, AboutUsActivity.class);
			startActivity(i3);
			break;
		case R.id.update:
			show(SettingActivity.this, "请稍等...");
			HttpClient httpClient2 = new HttpClient();
			// Sends the installed versionName; getVersion yields an empty string if it cannot be
			// read.
			httpClient2.updateVersion(jobCallback,getVersion(), "http://www.logistics.example:8888/basedata/version");
			break;
		case R.id.logout:
			// The user id is read from the locally stored user before the sign-out request is
			// sent.
			RegisterBean registerBean = LogisticsDBHelper.getInstance(SettingActivity.this).selectUserInfo();
			show(SettingActivity.this, "注销登录...");
			HttpClient httpClient = new HttpClient();
			httpClient.logOut(logOutCallback, registerBean.getUserId(),"http://www.logistics.example:8888/user/signOut");
			break;
		case R.id.update2:
			// update2 and unupdate belong to the update dialog, so mUpdateDialog and versionBean
			// are already set by the time these clicks arrive.
			mUpdateDialog.dismiss();
			// 跳转浏览器去更新
			try {
				Intent intent2 = new Intent();
				intent2.setAction(Intent.ACTION_VIEW);
				// The download address from the version reply is opened in whatever app handles
				// ACTION_VIEW. Any exception here is caught, and the screen stays as it is.
				Uri content_url = Uri.parse(versionBean.getAddr());
				intent2.setData(content_url);
				startActivity(intent2);
			} catch (Exception e) {
			} 
			break;
		case R.id.unupdate:
			mUpdateDialog.dismiss();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in findViewById.
		unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		TextView logout = (TextView) findViewById(R.id.logout);
		TextView feadBack = (TextView) findViewById(R.id.feadback);
		TextView aboutUs = (TextView) findViewById(R.id.about_us);
		TextView update = (TextView) findViewById(R.id.update);
		TextView modifyPassword = (TextView) findViewById(R.id.modify_password);
		title.setText("设置");
		logout.setOnClickListener(this);
		modifyPassword.setOnClickListener(this);
		feadBack.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		update.setOnClickListener(this);
		
		// Registered during view setup so that a logout broadcast from anywhere in the app closes
		// this screen.
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.aifeng.voiceim");
		registerAppReceiver(mReceiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}


	private Receiver mReceiver;
	private class Receiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String receiverString = bundle.getString("receiverString");
			// Only the logout marker matters here. It also fires for the broadcast this screen
			// sends during its own sign-out.
			if ("logout".equals(receiverString)) {
				finish();
			}
		}
	}
	
	

	private class SettingHandler extends Handler{
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any reply closes the progress dialog first.
			cancle(SettingActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(SettingActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			// Any non-empty sign-out reply counts as success; the body is not inspected.
			case LOGOUT_SUCCESS:
				// The local user table is cleared first. Then the logout broadcast, limited to
				// this package by setPackage, tells every registered screen to close.
				LogisticsDBHelper.getInstance(SettingActivity.this).delectTable("userInfo");
				Intent intent = new Intent();
				intent.setAction("com.aifeng.voiceim");
				intent.setPackage(getPackageName());
				intent.putExtra("receiverString", "logout");
				sendBroadcast(intent);
				finish();
				break;
			case 1:
				versionBean = new Gson().fromJson((String)msg.obj, VersionBean.class);
				// An update is offered only when isUpdate equals 1; a null parse or any other
				// value shows the up-to-date toast.
				if(versionBean!=null&&versionBean.getIsUpdate()==1){
					mUpdateDialog = createUpdateDialog(SettingActivity.this,	"");
					TextView mUpdate2 = (TextView) mUpdateDialog.findViewById(R.id.update2);
					TextView mUnUpdate = (TextView) mUpdateDialog.findViewById(R.id.unupdate);
					mUnUpdate.setOnClickListener(SettingActivity.this);
					mUpdate2.setOnClickListener(SettingActivity.this);
					mUpdateDialog.show();
				}else{
					Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	}
	
	/**
	 * Builds a cancelable dialog from the update_version layout in the MyDialog style; the caller
	 * wires up its buttons.
	 */
	public Dialog createUpdateDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.update_version, null);// 得到加载view
		TextView view = (TextView) v	.findViewById(R.id.content);
		
		Dialog loadingDialog = new Dialog(context, R.style.MyDialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(v);// 设置布局
		return loadingDialog;
	}
	private JobCallback logOutCallback = new JobCallback() {
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = LOGOUT_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		};
	};
	
	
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
	
	/**
	 * Returns the installed versionName, or an empty string if the package lookup throws.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

}
