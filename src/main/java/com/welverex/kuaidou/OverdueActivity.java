/*
 * Builds a purchase-prompt screen with five buttons and a colour-spanned message. The wording and
 * colours depend on AppConfig.expired, the "easyMsg" preference and several stored preference
 * strings. Clicks go to OverdueButtonListener with codes 0 to 3, except goQqButton, which uses
 * ActionClickListener with code 2. On each resume the screen relabels the buy button if a card was
 * purchased, submits ActivationTask(11) to the shared workerPool and adds a ClipboardFocusListener
 * to the window.
 */
package com.welverex.kuaidou;

import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import app.clipboard.ActionClickListener;
import app.clipboard.ActivationTask;
import app.clipboard.ClipboardFocusListener;
import app.clipboard.AppConfig;
import app.clipboard.OverdueButtonListener;

public class OverdueActivity extends BaseActivity {
	public static volatile String pendingCopyText = "";
    public static ClipboardManager clipboard;

    public TextView messageText = null;
    public Button goQqButton = null;
    public Button aboutButton = null;
    public Button freeButton = null;
    public Button kmjhButton = null;
    public Button zxkfButton = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overdue);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.rgb(0, 151, 136));

		messageText = (TextView) findViewById(R.id.overdue_msg);
        goQqButton = (Button) findViewById(R.id.overdue_go_qq);
        aboutButton = (Button)findViewById(R.id.overdue_about);
        freeButton = (Button)findViewById(R.id.overdue_free);
        kmjhButton = (Button)findViewById(R.id.button_kmjh);
        zxkfButton = (Button)findViewById(R.id.button_zxkf);

        // Button highlighting comes from the "setTextColor" preference (default true) when prefs
        // exist, and from AppConfig.highlightButtons otherwise.
        if (AppConfig.prefs != null) {
            if (AppConfig.prefs.getBoolean("setTextColor", true)) {
                freeButton.setTextColor(Color.YELLOW);
                goQqButton.setTextColor(Color.YELLOW);
            }
            // A missing "gmkmtx" key reads as "1", so the button is relabelled by default, but
            // only while no card has been purchased.
            boolean gmkmtx = AppConfig.prefs.getString("gmkmtx", "1").equals("1");
            if (gmkmtx) {
                if (!MyApplication.isCardPurchased) {
                    String openQqMsg = AppConfig.prefs.getString("OneMonthFree", "在线购买卡密 (免费体验一个月)");
                    goQqButton.setText(openQqMsg);
                }
            }
        } else {
            if (AppConfig.highlightButtons) {
                freeButton.setTextColor(Color.YELLOW);
                goQqButton.setTextColor(Color.YELLOW);
            }
        }
        freeButton.setText(AppConfig.prefs.getString("freeBtn","为何不免费呢？"));
        aboutButton.setText(AppConfig.prefs.getString("aboutBtn","关于永久维护 (必看解答)"));

        // In this branch the text is fixed, with no keFuMsg suffix. Every span offset is a
        // character index into the literal. Editing the text means recomputing the offsets,
        // because setSpan throws IndexOutOfBoundsException when an end passes the text's length.
        if (AppConfig.expired || AppConfig.prefs.getBoolean("easyMsg",false)) {
            SpannableStringBuilder spanNoQq = new SpannableStringBuilder("为了能长期维护提供优质服务，仅需6元即可获得永久卡密(作为酷安认证开发者为您提供永久维护更新，软件永不失效，永久咨询等售后服务。PS：APP已经稳定维护三年多了，跑路是不存在的)\n\n使用在线支付自助购买卡密，支付成功后系统会直接显示卡密(卡密永久有效，不限激活次数。可换机激活)\n");
            // Layout of the colours: 0–89 magenta, 14–26 also on yellow, 89–139 red on yellow, and
            // 139–210 red.
            spanNoQq.setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, 89, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanNoQq.setSpan(new BackgroundColorSpan(Color.YELLOW), 14, 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanNoQq.setSpan(new ForegroundColorSpan(Color.RED), 89, 139, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanNoQq.setSpan(new BackgroundColorSpan(Color.YELLOW), 89, 139, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanNoQq.setSpan(new ForegroundColorSpan(Color.RED), 139, 210, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            messageText.setText(spanNoQq);
        } else {
            String keFuMsg = "为了能长期维护提供优质服务，仅需6元即可获得永久卡密(作为酷安认证开发者为您提供永久维护更新，软件永不失效，永久咨询等售后服务。PS：APP已经稳定维护三年多了，跑路是不存在的)\n\n使用在线支付自助购买卡密，支付成功后系统会直接显示卡密(卡密永久有效，不限激活次数。可换机激活)";
            // The default suffix is "\n". The last red span ends at keFuMsg.length(), so it
            // stretches to cover whatever suffix the preference supplies.
            String keFuMsg2 = AppConfig.prefs.getString("keFuMsg","\n");
            keFuMsg = keFuMsg + keFuMsg2;
            SpannableStringBuilder spanNoQq = new SpannableStringBuilder(keFuMsg);
            spanNoQq.setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, 89, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanNoQq.setSpan(new BackgroundColorSpan(Color.YELLOW), 14, 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // Only this branch adds a yellow background over 64–89.
            spanNoQq.setSpan(new BackgroundColorSpan(Color.YELLOW), 64, 89, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanNoQq.setSpan(new ForegroundColorSpan(Color.RED), 89, 139, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanNoQq.setSpan(new BackgroundColorSpan(Color.YELLOW), 89, 139, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanNoQq.setSpan(new ForegroundColorSpan(Color.RED), 139, keFuMsg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            messageText.setText(spanNoQq);
        }
        // 设置按钮监听器
        kmjhButton.setOnClickListener(new OverdueButtonListener(this, 0));
        zxkfButton.setOnClickListener(new OverdueButtonListener(this, 1));
        goQqButton.setOnClickListener(new ActionClickListener(this, 2));
        aboutButton.setOnClickListener(new OverdueButtonListener(this, 2));
        freeButton.setOnClickListener(new OverdueButtonListener(this, 3));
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
        // Overrides the label set in onCreate, so the purchased-state text wins on every return to
        // this screen.
        if(MyApplication.isCardPurchased) {
            goQqButton.setText("在线购买卡密 (支付成功后会直接显示卡密)");
        }
        // Submitted on every resume; because the pool does not queue, the task starts immediately
        // on an idle or new thread.
        MyApplication.workerPool.execute(new ActivationTask(11));
        
        // 添加窗口焦点变化监听器
        getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(
            new ClipboardFocusListener(this, 2)
        );
    }
}
