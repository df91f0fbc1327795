package com.drabebex.logistics.activity;

/** Publishes goods. */
public class DeliveryActivity extends BaseActivity {
}
