package com.drabebex.logistics.activity;

/** Certification of the user. */
public class CertificationActivity extends BaseActivity {
}
