package com.drabebex.logistics.activity;

/** Car length picker. */
public class SelectCarLengthActivity extends BaseActivity {
}
