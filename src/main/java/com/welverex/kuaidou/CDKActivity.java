package com.welverex.kuaidou;

import android.content.ClipboardManager;
import android.os.Bundle;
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

        cardInput = (EditText) findViewById(R.id.cardInput);
        Button activateButton = (Button) findViewById(R.id.cdk_activate_button);
        activateButton.setOnClickListener(new ActionClickListener(this, 1));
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
