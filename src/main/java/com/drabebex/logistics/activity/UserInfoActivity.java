/*
 * Shows the profile passed in the "info" extra and lets the user replace the head image. Tapping
 * photo_layout opens a dialog that offers the camera (request 1) or the gallery (request 2).
 * onActivityResult writes the chosen image to head.jpg in the cache directory, then queues a
 * multipart upload with the stored userId. The handler parses the reply as UserInfo; on suc 1 it
 * stores the new image in userInfo and redraws the head.
 */
package com.drabebex.logistics.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.AsyncQueue;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.ModifyHeadImgManager;
import com.drabebex.logistics.bean.UserInfo;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The user's head image, name, phone and company; a new head image is taken or picked and uploaded. */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Comes from the intent extra and is read by findViewById and showHead. After a successful
	 * upload, its image is replaced with the server's value.
	 */
	private UserInfo userInfo;
	private ImageView mHeadImg;
	/**
	 * Holds the most recently opened picker dialog. The three dialog buttons dismiss this
	 * instance.
	 */
	private Dialog mPicDialog;
	private UserInfoHandler mHandler = new UserInfoHandler();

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// Must run before findViewById, which reads userInfo to fill the labels and the head
		// image.
		userInfo = (UserInfo) getIntent().getSerializableExtra("info");
		findViewById();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		((TextView) findViewById(R.id.title)).setText("个人信息");
		mHeadImg = (ImageView) findViewById(R.id.head_img);
		((TextView) findViewById(R.id.name)).setText("姓名：" + userInfo.getName());
		((TextView) findViewById(R.id.phone)).setText("手机号：" + userInfo.getPhone());
		((TextView) findViewById(R.id.org_name)).setText("公司：" + (userInfo.getCompanyName() == null ? "" : userInfo.getCompanyName()));
		showHead();
		back.setOnClickListener(this);
		findViewById(R.id.photo_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.photo_layout:
			// A new dialog is built on every tap, with this activity handling its button clicks.
			mPicDialog = new Dialog(this, R.style.MyDialog);
			mPicDialog.setContentView(R.layout.select_pic);
			mPicDialog.findViewById(R.id.paizhao).setOnClickListener(this);
			mPicDialog.findViewById(R.id.xiangce).setOnClickListener(this);
			mPicDialog.findViewById(R.id.cancel).setOnClickListener(this);
			mPicDialog.show();
			break;
		case R.id.paizhao:
			mPicDialog.dismiss();
			// No output file is given, so the camera returns a small bitmap in the "data" extra,
			// which onActivityResult reads.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			break;
		case R.id.xiangce:
			mPicDialog.dismiss();
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
			break;
		case R.id.cancel:
			mPicDialog.dismiss();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without data returns here, so no file is written and no
		// upload starts.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// The file name is fixed, so each new image overwrites the previous one.
		File file = new File(getCacheDir(), "head.jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			if (requestCode == 1) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] buffer = new byte[8192];
				// Copies the picked content in 8192-byte chunks until read returns -1 at end of
				// stream.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				in.close();
			}
			out.close();
		} catch (Exception e) {
			// Any failure while writing the file shows a toast and skips the upload.
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		MultipartEntity entity = new MultipartEntity();
		// The userId comes from the local database row, not from userInfo, and is sent as plain
		// text.
		entity.addPart("userId", new StringBody(LogisticsDBHelper.getInstance(this).selectUserInfo().getUserId() + "", ContentType.TEXT_PLAIN));
		entity.addPart("image", new FileBody(file));
		show(this, "上传中...");
		// The job goes through AsyncQueue, and its reply comes back through jobCallback to
		// mHandler.
		AsyncQueue.getInstance().submitJob(new ModifyHeadImgManager(jobCallback, entity, "http://www.logistics.example:8888/user/uploadHeadImg"));
	}

	private void showHead() {
		// Passes userInfo's image and the decoded default_head drawable to Tool.getRoundBitmap for
		// mHeadImg.
		Tool.getRoundBitmap(mHeadImg, userInfo.getImage(), BitmapFactory.decodeResource(getResources(), R.drawable.default_head));
	}

	private class UserInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(UserInfoActivity.this);
			if (msg.what == -1) {
				Toast.makeText(UserInfoActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				return;
			}
			UserInfo result = new Gson().fromJson((String) msg.obj, UserInfo.class);
			// Success requires a parsed result with suc equal to 1. Anything else, including a
			// null parse, shows the failure toast.
			if (result != null && result.getSuc() == 1) {
				userInfo.setImage(result.getImage());
				showHead();
				Toast.makeText(UserInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UserInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
