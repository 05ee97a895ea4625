/*
 * Shows a read-only explanation screen: a text from AppConfig.freeText, tinted red, and one button
 * whose label comes from the "aboutBtn" preference and whose clicks go to FreeButtonListener with
 * code 5. It paints the status bar teal, pins the font scale to the default through getResources,
 * and reports entering and leaving the page through DownloadHelper.submitLog.
 */
package com.welverex.kuaidou;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import app.clipboard.AppConfig;
import app.clipboard.DownloadHelper;
import app.clipboard.FreeButtonListener;

public class FreeActivity extends BaseActivity {

    public TextView freeTextView = null;
    public Button aboutButton = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free);
        Window window = getWindow();
        // setStatusBarColor only takes effect when the translucent-status flag is cleared and the
        // draws-system-bar-backgrounds flag is set, so these two calls must come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.rgb(0, 151, 136));

        // 加载查看文本信息
        freeTextView = (TextView) findViewById(R.id.trialText);
        SpannableStringBuilder spanStr = new SpannableStringBuilder(AppConfig.freeText);
        // The span runs from 0 to the full length; with EXCLUSIVE_INCLUSIVE, text later appended
        // at the end would also turn red.
        spanStr.setSpan(new ForegroundColorSpan(Color.RED), 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        freeTextView.setText(spanStr);

        aboutButton = (Button)findViewById(R.id.tzAbout_button);
        // Needs AppConfig.prefs to be non-null, which MyApplication.onCreate ensures before any
        // activity starts; a missing key falls back to the built-in label.
        String aboutBtnTx1 = AppConfig.prefs.getString("aboutBtn","关于永久维护 (必看解答)");
        aboutButton.setText(aboutBtnTx1);
        aboutButton.setOnClickListener(new FreeButtonListener(5, this));
    }

    // 强制使用默认字体缩放
    @Override
    public final Resources getResources() {
        Resources res = super.getResources();
        Configuration mConfiguration = res.getConfiguration();
        // Any scale other than 1.0 triggers a reset, and setToDefaults resets every configuration
        // field, not only fontScale, before updateConfiguration applies it.
        if (mConfiguration.fontScale != 1) {// 非默认值
            Configuration newConfig=new Configuration();
            newConfig.setToDefaults();// 设置默认
            res.updateConfiguration(newConfig,res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here applies the reset before the superclass processes the new
        // configuration.
        if (newConfig.fontScale != 1) //非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onPause() {
        handlePause();
        DownloadHelper.submitLog("离开为何不免费页面","[===离开为何不免费页面===]");
    }

    @Override
    public final void onResume() {
        // The entry is logged before handleResume runs, whereas onPause calls handlePause first
        // and logs afterwards.
        DownloadHelper.submitLog("进入为何不免费页面","[===进入为何不免费页面===]");
        handleResume();
    }
}
