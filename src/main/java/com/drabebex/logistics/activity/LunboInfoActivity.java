package com.drabebex.logistics.activity;

/** Shows the content of a home banner. */
public class LunboInfoActivity extends BaseActivity {
}
