package com.drabebex.logistics.activity;

/** The user's own info and head image. */
public class UserInfoActivity extends BaseActivity {
}
