package com.zalvitra.app.base;

public class BaseFinishActivity extends BaseActivity {
}
