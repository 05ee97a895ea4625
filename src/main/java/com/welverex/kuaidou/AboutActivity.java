package com.welverex.kuaidou;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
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
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.rgb(0, 151, 136));

        aboutText = (TextView) findViewById(R.id.about_text);
        aboutText.setText(AppConfig.communityText);

        buyButton = (Button) findViewById(R.id.about_buy_button);
        buyButton.setOnClickListener(new ActionClickListener(this, 0));
    }

    // 强制使用默认字体缩放
    @Override
    public final Resources getResources() {
        Resources res = super.getResources();
        Configuration mConfiguration = res.getConfiguration();
        if (mConfiguration.fontScale != 1) {// 非默认值
            Configuration newConfig=new Configuration();
            newConfig.setToDefaults();// 设置默认
            res.updateConfiguration(newConfig,res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) //非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }
}
