/*
 * Shows the payment screen. If a cdk is already stored under "wxPay_cdk", it displays that cdk
 * with keep-safe warnings, blanks the QR image and hides the scan button; otherwise it hands this
 * activity to QrPayTask (code 0) on the shared workerPool. Text updates go through
 * DownloadHelper.setTextOnMain. The back key sends the user to the home screen unless warningText
 * mentions "系统拥挤". Pause and resume log the seconds left on the countdown held in
 * MyApplication.countdownEndMillis.
 */
package com.welverex.kuaidou;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import app.clipboard.DownloadHelper;
import app.clipboard.AppConfig;
import app.clipboard.QrPayTask;
import app.clipboard.QrClickListener;

public class QRCodeActivity extends BaseActivity {

    public static final int NOT_SET = 0;
    public TextView reminderText;
    public TextView cdkText;

    public TextView extraText;
    public TextView warningText;

    public Button collectButton;
    public Button scanButton;
    public ImageView qrImageView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_pay);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.rgb(0, 151, 136));

        reminderText = (TextView) findViewById(R.id.textView5);
        cdkText = (TextView) findViewById(R.id.textView6);
        warningText = (TextView) findViewById(R.id.textView7);
        extraText = (TextView) findViewById(R.id.textView8);

        collectButton = (Button) findViewById(R.id.button4);
        scanButton = (Button)findViewById(R.id.button_scanQR);

        qrImageView = (ImageView) findViewById(R.id.imageView);

        String jdqrCodeMaX = "一个卡密终生用！卡密永久有效！不限激活次数！在清除APP数据或换手机后，重新复制收藏的卡密激活即可！";
        // A stored "jdqrCodeMaX" preference replaces the built-in reminder text.
        jdqrCodeMaX = AppConfig.prefs.getString("jdqrCodeMaX", jdqrCodeMaX);
        reminderText.setText(jdqrCodeMaX);

        // 尝试读取缓存的卡密
        String cachedCdk = AppConfig.prefs.getString("wxPay_cdk", "default");

        // Any stored value containing "cdk" counts as a cached key; the "default" fallback fails
        // this test and starts the payment task instead.
        if(cachedCdk.contains("cdk")) {
            DownloadHelper.setTextOnMain(reminderText, "重要提醒！客服不受理卡密找回与补发，卡密需自行保管备用！");
            cdkText.setTextSize(16);
            DownloadHelper.setTextOnMain(cdkText, "卡密：".concat(cachedCdk));
            warningText.setTextSize(18);
            DownloadHelper.setTextOnMain(warningText, "非常重要！请务必先收藏卡密再重启APP，因为重启APP会自动识别激活并且会清除剪切板中的卡密！\n\n重要提醒！为了避免此卡密发货页面无法复现，或是忘记收藏卡密等等情况，请立即将卡密收藏到微信网络收藏夹！\n\n使用说明：从此页面使用卡密需重启APP。");
            // ColorDrawable(0) is fully transparent, so it blanks whatever QR image the layout
            // held.
            ColorDrawable colorDrawable = new ColorDrawable(0);
            qrImageView.setImageDrawable(colorDrawable);
            DownloadHelper.setTextOnMain(extraText, "");
            scanButton.setVisibility(View.INVISIBLE);
            DownloadHelper.submitLog("显示缓存中的卡密","[===显示缓存中的卡密===]:[" + cachedCdk + "]");
        } else {
            // The task receives a reference to this activity; the views it touches must already be
            // bound, which is why this call comes after the findViewById calls.
            MyApplication.workerPool.execute(new QrPayTask(this, 0));
        }

        // 按钮事件
        collectButton.setOnClickListener(new QrClickListener(this, 0));
        scanButton.setOnClickListener(new QrClickListener(this, 1));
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like Home: the activity goes to the background instead of finishing. Back only
        // takes its normal path once warningText contains "系统拥挤", and all other keys always go to
        // the superclass.
        if (!warningText.getText().toString().contains("系统拥挤") && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        handlePause();
        // Milliseconds are turned into whole seconds by truncating division, e.g. 1500 ms left
        // gives 1. Anything more than 60 s past the end, including an unset end of 0, is logged as
        // -1; e.g. -300 becomes -1, while -30 stays -30.
        long leftTime = (MyApplication.countdownEndMillis.get() - System.currentTimeMillis()) / 1000;
        if (leftTime < -60) {
            leftTime = -1;
        }
        DownloadHelper.submitLog("离开二维码支付页面","[===离开二维码支付页面===]:[倒计时：" +  leftTime + "]");
    }

    @Override
    public final void onResume() {
        handleResume();
        // Uses the same clamping as onPause, so the entry and exit logs report comparable values.
        long leftTime = (MyApplication.countdownEndMillis.get() - System.currentTimeMillis()) / 1000;
        if (leftTime < -60) {
            leftTime = -1;
        }
        DownloadHelper.submitLog("进入二维码支付页面","[===进入二维码支付页面===]:[倒计时：" +  leftTime + "]");
    }
}
