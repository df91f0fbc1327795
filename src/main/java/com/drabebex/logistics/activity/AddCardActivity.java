package com.drabebex.logistics.activity;

/** Adds a bank card. */
public class AddCardActivity extends BaseActivity {
}
