package com.welverex.kuaidou;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import app.clipboard.ActionClickListener;
import app.clipboard.AppConfig;

// 关于永久版页面：显示远程加载的说明文本，可购买卡密
public class AboutActivity extends BaseActivity {

    public TextView aboutText = null;
    public Button buyButton = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        aboutText = (TextView) findViewById(R.id.about_text);
        aboutText.setText(AppConfig.aboutText);

        buyButton = (Button) findViewById(R.id.about_buy_button);
        buyButton.setOnClickListener(new ActionClickListener(this, 0));
    }
}
