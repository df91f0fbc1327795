package com.drabebex.logistics.activity;

/** Shows a car image. */
public class ViewPagePhotoActivity extends BaseActivity {
}
