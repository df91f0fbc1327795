package com.drabebex.logistics.activity;

/** Registration screen. */
public class RegisterActivity extends BaseActivity {
}
