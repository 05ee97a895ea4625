/*
 * Loads stored preferences from AppConfig.prefs into a size seek bar and seven option checkboxes,
 * all disabled at first so that they stay locked until the safe-lock box is used. Unless the
 * "settingSafeLock" preference is true, the "autoDownNet" and "VIBR" preferences force some boxes
 * on and write the matching keys back. Listeners are attached only at the end of onCreate:
 * DownloadSizeSeekListener for the bar, and a CheckListener per box, told which box it serves by
 * index 0–7. Font scale is pinned to the default through getResources and onConfigurationChanged.
 * Pause and resume call the inherited handlePause/handleResume and then log, and pause also resets
 * MainActivity.settingsTapCount.
 */
package com.welverex.kuaidou;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import base.BaseActivity;

import app.clipboard.ActionClickListener;
import app.clipboard.AppConfig;
import app.clipboard.CheckListener;
import app.clipboard.DownloadHelper;
import app.clipboard.DownloadSizeSeekListener;

import java.util.concurrent.atomic.AtomicInteger;

public class SettingActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;
    public SeekBar sizeSeekBar;
    public TextView rangeHintView;
    public TextView sizeHintView;
    public Button downTutorialButton;
    /**
     * The seven boxes pair with the preference keys setting_checkBox0 to setting_checkBox6 and
     * with CheckListener indices 0 to 6, in declaration order.
     */
    public CheckBox exitAfterDownloadBox,copyBox,audioBox,dirBox,autoBox,vibrateBox,clearBox;
    /**
     * The safe-lock gate uses CheckListener index 7. It has no stored key and always starts
     * unchecked.
     */
    public CheckBox safeLockBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without drawing system bar backgrounds, setStatusBarColor below has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.rgb(0, 151, 136));

        // 初始化
        sizeHintView = (TextView)findViewById(R.id.setting_tv0);
        rangeHintView = (TextView)findViewById(R.id.setting_tv1);
        sizeSeekBar = (SeekBar)findViewById(R.id.setting_seekBar0);
        exitAfterDownloadBox = (CheckBox) findViewById(R.id.setting_checkBox0);
        copyBox = (CheckBox) findViewById(R.id.setting_checkBox1);
        audioBox = (CheckBox) findViewById(R.id.setting_checkBox2);
        dirBox = (CheckBox) findViewById(R.id.setting_checkBox3);
        autoBox = (CheckBox) findViewById(R.id.setting_checkBox4);
        vibrateBox = (CheckBox) findViewById(R.id.setting_checkBox5);
        clearBox = (CheckBox) findViewById(R.id.setting_checkBox6);
        safeLockBox = (CheckBox) findViewById(R.id.setting_checkBox7);
        safeLockBox.setText("♥防误触总开关：先勾选我以后才可进行设置♥");
        downTutorialButton = (Button)findViewById(R.id.downMsg);
        String str1 = AppConfig.prefs.getString("seTTingDM", "下拉任务栏一键下载教程");
        downTutorialButton.setText(str1);
        // Only the exact value "0" hides the tutorial button; a missing key defaults to "1", which
        // keeps it visible.
        String str2 = AppConfig.prefs.getString("SeTShow", "1");
        if(str2.equals("0")){
            downTutorialButton.setVisibility(View.GONE);
        }
        // The listener gets action code 3 and this activity.
        downTutorialButton.setOnClickListener(new ActionClickListener(this,3));

        // 滑块组件最多可设置为30
        sizeSeekBar.setMax(30);
        // 取值
        int mb = AppConfig.prefs.getInt("MBOut", 10);
        // 设置进度值
        sizeSeekBar.setProgress(mb);
        // The two ends of the range, 0 and 30, disable the size check entirely, and they get plain
        // red text instead of the coloured sentence.
        if (mb == 0 || mb == 30){
            if(mb == 0){
                sizeHintView.setText("♥忽略文件大小：所有视频后台下载♥");
            }else{
                sizeHintView.setText("♥忽略文件大小：所有视频APP内下载♥");
            }
            sizeHintView.setTextColor(Color.RED);
        }else {
            // Example: mb = 5 gives "设置视频文件大小超过 50 MB 使用后台下载", with index1 = 8 and index2 = 17.
            // The text is blue over [0,10), covering everything through "超过"; red over [10,17),
            // covering " 50 MB "; and blue from "使用" to the end.
            String test = "设置视频文件大小超过 " + (10 * mb) + " MB 使用后台下载";
            int index1 = test.indexOf("超过");
            int index2 = test.indexOf("使用");
            SpannableStringBuilder style = new SpannableStringBuilder(test);
            style.setSpan(new ForegroundColorSpan(Color.BLUE), 0, index1 + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.RED), index1 + 2, index2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.BLUE), index2, test.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sizeHintView.setText(style);
        }
        rangeHintView.setText("最小0：全部后台下载   最大300：全部APP内下载");
        rangeHintView.setTextColor(Color.BLUE);

        // 初始化选项（从全局常量中读取保存的信息）
        exitAfterDownloadBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox0",true));
        copyBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox1",false));
        audioBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox2",false));
        dirBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox3",false));
        autoBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox4",false));
        vibrateBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox5",false));
        clearBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox6",false));
        safeLockBox.setChecked(false); // 初始状态选项unchecked

        // ———————————————————————————————————————初始化UI界面———————————————————————————————————————————
        disableOptions(); // 初始禁用各个选项
        // The disabled options still get their colours. safeLockBox is not touched by
        // disableOptions and stays enabled.
        safeLockBox.setTextColor(Color.RED);
        exitAfterDownloadBox.setTextColor(Color.MAGENTA);
        autoBox.setTextColor(Color.MAGENTA);
        clearBox.setTextColor(Color.MAGENTA);
        vibrateBox.setTextColor(Color.MAGENTA);
        copyBox.setTextColor(Color.BLUE);
        audioBox.setTextColor(Color.BLUE);
        dirBox.setTextColor(Color.BLUE);
        // 设置未锁定时，按配置自动勾选相应选项
        if (!AppConfig.prefs.getBoolean("settingSafeLock", false)) {
            // None of these setChecked calls reaches a CheckListener, because the listeners are
            // attached later. Each pair of put and apply updates the in-memory preferences at
            // once, so the following reads see true.
            if (AppConfig.prefs.getBoolean("autoDownNet", false)){
                // 初始状态该选项勾选，其余选项check状态自勾
                autoBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox4",true));
                clearBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox6",true));
                AppConfig.prefsEditor.putBoolean("setting_checkBox4", true);
                AppConfig.prefsEditor.apply();  // 自动同步该选项状态
                autoBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox4",false));
                AtomicInteger counter = MainActivity.downloadCounter;
                // The "autoDown" and "clearClip" flags are forced on together with the auto and
                // clear boxes.
                AppConfig.prefsEditor.putBoolean("autoDown", true);
                AppConfig.prefsEditor.apply();
                AppConfig.prefsEditor.putBoolean("setting_checkBox6", true);
                AppConfig.prefsEditor.apply();  // 自动同步该选项状态
                clearBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox6",false));
                AppConfig.prefsEditor.putBoolean("clearClip", true);
                AppConfig.prefsEditor.apply();
            }
            // The same pattern applies to the vibrate box, which also sets "vibrate", the key that
            // ScreenActivity checks before vibrating.
            if (AppConfig.prefs.getBoolean("VIBR", false)){
                // 初始状态该选项勾选，其余选项check状态自勾
                vibrateBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox5",true));
                AppConfig.prefsEditor.putBoolean("setting_checkBox5", true);
                AppConfig.prefsEditor.apply();  // 自动同步该选项状态
                vibrateBox.setChecked(AppConfig.prefs.getBoolean("setting_checkBox5",false));
                AppConfig.prefsEditor.putBoolean("vibrate", true);
                AppConfig.prefsEditor.apply();
            }
        }
        // The label checks ignore the safe lock. When both preferences are true, the "VIBR" text
        // is set second and wins.
        if (AppConfig.prefs.getBoolean("autoDownNet", false)) {
            exitAfterDownloadBox.setText("下载完成后退出APP(前三项默认打开)");
        }
        if(AppConfig.prefs.getBoolean("VIBR", false)){
            exitAfterDownloadBox.setText("下载完成后退出APP(前四项默认打开)");
        }

        // ———————————————————————————————————————选项监听———————————————————————————————————————————
        // 进度条监听
        sizeSeekBar.setOnSeekBarChangeListener(new DownloadSizeSeekListener(this));
        // 选中监听
        exitAfterDownloadBox.setOnCheckedChangeListener(new CheckListener(this,0));
        copyBox.setOnCheckedChangeListener(new CheckListener(this,1));
        audioBox.setOnCheckedChangeListener(new CheckListener(this,2));
        dirBox.setOnCheckedChangeListener(new CheckListener(this,3));
        autoBox.setOnCheckedChangeListener(new CheckListener(this,4));
        vibrateBox.setOnCheckedChangeListener(new CheckListener(this,5));
        clearBox.setOnCheckedChangeListener(new CheckListener(this,6));
        safeLockBox.setOnCheckedChangeListener(new CheckListener(this,7));
    }
    
    /**
     * 禁用除总开关外的所有选项
     */
    public final void disableOptions() {
        // The seek bar is only disabled, while each checkbox is made both unclickable and
        // disabled.
        sizeSeekBar.setEnabled(false);
        exitAfterDownloadBox.setClickable(false);
        exitAfterDownloadBox.setEnabled(false);
        copyBox.setClickable(false);
        copyBox.setEnabled(false);
        audioBox.setClickable(false);
        audioBox.setEnabled(false);
        dirBox.setClickable(false);
        dirBox.setEnabled(false);
        autoBox.setClickable(false);
        autoBox.setEnabled(false);
        vibrateBox.setClickable(false);
        vibrateBox.setEnabled(false);
        clearBox.setClickable(false);
        clearBox.setEnabled(false);
    }

    @Override
    public final Resources getResources() {
        Resources res = super.getResources();
        Configuration configuration = res.getConfiguration();
        // When the font scale differs from 1.0, the whole configuration is replaced with system
        // defaults, not only its font scale, so text ignores the user's font-size setting.
        if(configuration.fontScale != 1.0F) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//重置
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1.0F) {
            // getResources() is called only for its reset side effect, and its return value is
            // discarded. newConfig is still passed to super unchanged.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onPause() {
        // handlePause() runs before the log line, which reports the checkbox states and the
        // threshold in MB (MBOut × 10). Note the fallback here is 100, not the 10 used in
        // onCreate.
        handlePause();
        // The shared tap counter returns to 0 each time this screen pauses.
        MainActivity.settingsTapCount.set(0); // 将全局计数恢复到初始值
        DownloadHelper.submitLog("离开设置页面","[===离开设置页面===]:[退出:"+exitAfterDownloadBox.isChecked()+"]:[自动:"+autoBox.isChecked()+"]:[清空:"+clearBox.isChecked()+"]:[震动:"+vibrateBox.isChecked()+"]:["+"复制:"+copyBox.isChecked()+"]:[音频"+audioBox.isChecked()+"]:[目录:"+dirBox.isChecked()+"]:["+ AppConfig.prefs.getInt("MBOut", 100)*10+"]");
    }

    @Override
    public final void onResume() {
        // handleResume() runs before the log line on each resume.
        handleResume();
        // A log entry is submitted on each resume, after the inherited resume handling.
        DownloadHelper.submitLog("进入设置页面","[===进入设置页面===]");
    }
}
