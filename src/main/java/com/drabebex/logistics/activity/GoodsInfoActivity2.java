package com.drabebex.logistics.activity;

/** Details of a points mall item. */
public class GoodsInfoActivity2 extends BaseActivity {
}
