package com.drabebex.logistics.activity;

/** Map of the drivers nearby. */
public class MapActivity extends BaseActivity {
}
