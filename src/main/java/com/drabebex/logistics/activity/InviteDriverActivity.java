/*
 * Lets a logged-in user invite a driver by phone number, typed in or picked from the contacts.
 * onActivityResult copies a picked contact's number into edit_num, and the invite button validates
 * the number and sends the request. jobCallback forwards the response to InviteHandler on the main
 * thread; it parses a RegisterBean and on suc "1" shows a toast and closes the screen, otherwise
 * it shows the server's message.
 */
package com.drabebex.logistics.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class InviteDriverActivity extends BaseActivity {

    private Button searchContants, invite_button;
    private EditText edit_num;
    private InviteHandler mHandler = new InviteHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_owner);

        findViewById();
    }

    /**
     * Runs when the invite request finishes and only posts: an empty body becomes -1, anything
     * else becomes 1 with the body as obj.
     */
    private JobCallback jobCallback = new JobCallback() {
        @Override
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            if (TextUtils.isEmpty(job.jsonString)) {
                // 失败
                msg.what = -1;
            } else {
                // 成功
                msg.what = 1;
                msg.obj = job.jsonString;
            }
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_contants:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                // onActivityResult does not check this request code, so any OK result is treated
                // as a contact pick.
                startActivityForResult(intent, 2);
                break;
            case R.id.invite_button:
                // All whitespace is removed, including spaces inside, e.g. "138 0000 0000" becomes
                // "13800000000", before the empty and format checks.
                String phoneNum = edit_num.getText().toString().trim().replaceAll("\\s*", "");
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(this, "请填写好友手机号码", Toast.LENGTH_SHORT).show();
                } else if (!Tool.isPhoneNumberValid(phoneNum)) {
                    Toast.makeText(this, "手机号码有误", Toast.LENGTH_SHORT).show();
                } else {
                    // The stored user supplies the inviter's id; the wait dialog is dismissed by
                    // the handler when the response arrives.
                    RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
                    show(this, "邀请中...");
                    HttpClient httpClient = new HttpClient();
                    httpClient.invite(jobCallback, registerBean.getUserId(), phoneNum, 1,
                            "http://www.logistics.example:8888/user/invite");
                }
                break;
        }
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        searchContants = (Button) findViewById(R.id.search_contants);
        edit_num = (EditText) findViewById(R.id.edit_num);
        invite_button = (Button) findViewById(R.id.invite_button);
        TextView tishi = (TextView) findViewById(R.id.tishi);

        tishi.setText("提交号码后，系统会自动向车主发送物流APP下载短信，车主可以直接点击链接或到应用市场下载。");

        searchContants.setOnClickListener(this);
        invite_button.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            String usernumber;
            if (resultCode == Activity.RESULT_OK) {
                ContentResolver contentResolver = getContentResolver();
                Uri contactData = data.getData();
                // The picked contact's row gives its display name and its id; the id is then used
                // to look up that contact's phone numbers.
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String username = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                Cursor phone = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
                // Each number overwrites the field, so for a contact with several numbers the last
                // one returned is kept.
                while (phone.moveToNext()) {
                    usernumber = phone
                            .getString(phone
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    edit_num.setText(usernumber);
                }
                phone.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class InviteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every response dismisses the wait dialog shown when the invite was sent.
            cancle(InviteDriverActivity.this);
            switch (msg.what) {
                case -1:
                    Toast.makeText(InviteDriverActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    RegisterBean registerBean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
                    if (registerBean != null) {

                        // suc "1" means the invite was accepted; any other value shows the
                        // server's mes text and keeps the screen open.
                        if (registerBean.getSuc().equals("1")) {
                            Toast.makeText(InviteDriverActivity.this, "邀请已发出", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(InviteDriverActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(InviteDriverActivity.this, "邀请失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
