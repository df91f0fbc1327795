package com.drabebex.logistics.activity;

/** Points rules. */
public class RulesActivity extends BaseActivity {
}
