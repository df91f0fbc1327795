package com.drabebex.logistics.activity;

/** About us. */
public class AboutUsActivity extends BaseActivity {
}
