package com.drabebex.logistics.activity;

/** Order details. */
public class OrderInfoActivity extends BaseActivity {
}
