/*
 * Edits a single text value chosen by the intent extra "type" ("name", "cardNum" or "orgName"),
 * which sets the title and the warning shown on empty input. Saving a non-empty trimmed value
 * returns it to the caller in the extra "message" with result code 1 and finishes; an empty value
 * only shows a warning.
 */
package com.drabebex.logistics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;

public class EditMessageActivity extends BaseActivity {

	private String type;
	private EditText message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_message);
		// type must be set before findViewById, which branches on it; an unknown type keeps the
		// layout's title and saves with no warning when empty.
		type = this.getIntent().getExtras().getString("type");
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			hideIM(v);
			finish();
			break;
		case R.id.top_right:
			// The value is trimmed, so whitespace-only input counts as empty.
			String string = message.getText().toString().trim();
			if (TextUtils.isEmpty(string)) {
				if (type.equals("name")) {
					Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
				} else if (type.equals("cardNum")) {
					Toast.makeText(this, "请填写身份证号", Toast.LENGTH_SHORT).show();
				} else if (type.equals("orgName")) {
					Toast.makeText(this, "请填写公司名", Toast.LENGTH_SHORT).show();
				}

			} else {
				hideIM(v);
				Intent intent = new Intent();
				intent.putExtra("message", string);
				// The result code is 1, not RESULT_OK (-1), so callers must compare against 1.
				setResult(1, intent);
				finish();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Hides the soft keyboard before leaving; it skips views without a window token and swallows
	 * any exception, so closing is never blocked.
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

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		TextView title = (TextView) findViewById(R.id.title);
		TextView topRight = (TextView) findViewById(R.id.top_right);
		message = (EditText) findViewById(R.id.editText1);
		topRight.setText("保存");
		if (type.equals("name")) {
			title.setText("姓名");
		} else if (type.equals("cardNum")) {
			title.setText("身份证号");
			// For cardNum the input type becomes plain text, overriding whatever the layout
			// declares.
			message.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (type.equals("orgName")) {
			title.setText("公司名");

		}
		back.setOnClickListener(this);
		topRight.setOnClickListener(this);
	}
}
