/*
 * Hosts InviteOwnerActivity and InviteDriverActivity as tabs tagged owner and driver. The radio
 * group switches between them instead of the tab indicators. The class extends TabActivity
 * directly rather than BaseActivity, so BaseActivity's screen-size and image-loader setup does not
 * run here, and the back button is handled by this class's own onClick.
 */
package com.drabebex.logistics.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabebex.logistics.R;

/** Invite friends: tabs hosting InviteOwnerActivity and InviteDriverActivity (a TabActivity, so their contact picks come back to them). */
public class InvitationFriendActivity extends TabActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_friend);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("邀请好友");
		mTabHost = getTabHost();
		// The first tab added is the one shown when the screen opens.
		mTabHost.addTab(mTabHost.newTabSpec("owner").setIndicator("邀请货主")
				.setContent(new Intent(this, InviteOwnerActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("driver").setIndicator("邀请车主")
				.setContent(new Intent(this, InviteDriverActivity.class)));
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the radio group changes tabs. Each button id maps to one of the tags given above,
		// and any other id does nothing.
		switch (checkedId) {
		case R.id.radio_button1:
			mTabHost.setCurrentTabByTag("owner");
			break;
		case R.id.radio_button2:
			mTabHost.setCurrentTabByTag("driver");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
