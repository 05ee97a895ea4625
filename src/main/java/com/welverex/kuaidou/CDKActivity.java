package com.welverex.kuaidou;

import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import base.BaseActivity;

import app.clipboard.ActionClickListener;
import app.clipboard.ClipboardFocusListener;

// 卡密激活页面：输入框激活，或复制卡密后进入页面自动激活
public class CDKActivity extends BaseActivity {
    public static volatile String pendingCopyText = "";
    public static ClipboardManager clipboard;

    public EditText cardInput = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdk);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.rgb(0, 151, 136));

        cardInput = (EditText) findViewById(R.id.cardInput);
        Button activateButton = (Button) findViewById(R.id.cdk_activate_button);
        activateButton.setOnClickListener(new ActionClickListener(this, 1));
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

    @Override
    public final void onResume() {
        handleResume();
        // 窗口获得焦点后读取剪切板中的卡密
        getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(
            new ClipboardFocusListener(this, 1)
        );
    }
}
