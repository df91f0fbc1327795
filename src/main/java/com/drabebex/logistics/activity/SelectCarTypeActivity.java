package com.drabebex.logistics.activity;

/** Car type picker. */
public class SelectCarTypeActivity extends BaseActivity {
}
