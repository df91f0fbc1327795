/*
 * Gives every screen its pixel size, one lazily initialised image loader and a single waiting
 * dialog shared across all activities through a static field. show always dismisses the previous
 * dialog before building a new one, and cancle dismisses it and clears the field, so at most one
 * exists at a time. Subclasses override findViewById and onClick, which do nothing here.
 */
package com.drabebex.logistics.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.drabebex.logistics.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Base of every screen: screen size, the shared image loader and the one waiting dialog. */
public class BaseActivity extends Activity implements View.OnClickListener {

	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Static, so show called in one activity and cancle called from any handler act on the same
	 * dialog.
	 */
	private static Dialog mProgressDialog;

	protected int mScreenWith;

	protected int mScreenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWith = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// The loader is a singleton. The first activity created initialises it, and this check
		// stops every later screen from doing so again.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	protected void findViewById() {
	}

	@Override
	public void onClick(View v) {
	}

	public static void show(Context context, String msg) {
		cancle(context);
		View view = View.inflate(context, R.layout.progress_dialog_layout, null);
		((TextView) view.findViewById(R.id.pd_tips)).setText(msg);
		mProgressDialog = new Dialog(context, R.style.MyDialog);
		// The back key can dismiss it, but touches outside it cannot.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setContentView(view);
		mProgressDialog.show();
	}

	public static void cancle(Context context) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so no old dialog is kept.
		mProgressDialog = null;
	}
}
