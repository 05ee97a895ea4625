package com.welverex.kuaidou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import app.clipboard.AppConfig;
import app.clipboard.DownloadHelper;

public class MainScreenTest extends AppTestBase {
    @Test
    public void mainScreenShowsIntroAndButtons() {
        grantStorage();
        tutorialSeen();
        MainActivity main = startMain();
        assertTrue(((android.widget.TextView) main.findViewById(R.id.overdue_msg)).getText().toString().startsWith("功能概要"));
        assertEquals(View.VISIBLE, main.executeDownButton.getVisibility());
        // Once storage is granted, the grant button is not shown.
        assertNotEquals(View.VISIBLE, main.sqqxButton.getVisibility());
    }

    @Test
    public void withoutStoragePermissionOnlyTheGrantButtonShows() {
        tutorialSeen();
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.sqqxButton.getVisibility());
        assertEquals(View.INVISIBLE, main.executeDownButton.getVisibility());
    }

    /**
     * A result of 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. The grant is applied before
     * the callback, so the app sees the permission really held. Request code 9 and the fragment
     * tag must match what the activity uses.
     */
    private MainActivity answerPermissionRequest(int result) {
        tutorialSeen();
        MainActivity main = startMain();
        main.sqqxButton.performClick();
        String[] asked = nextStarted().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(READ, WRITE), Arrays.asList(asked));
        if (result == 0) grantStorage();
        main.getFragmentManager().findFragmentByTag("permission_request")
                .onRequestPermissionsResult(9, asked, new int[]{result, result});
        idle();
        return main;
    }

    @Test
    public void grantButtonRequestsStorageAndAGrantRestartsTheApp() {
        answerPermissionRequest(0);
        assertTrue(MainActivity.restartPending);
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so the relaunched main screen runs with the new permission.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void deniedStorageShowsTheManualGrantHint() {
        answerPermissionRequest(-1);
        waitForToast("若授权对话框误点了拒绝，将无法再次通过弹窗快捷授权~ 请前往手机设置手动授权存储权限后使用");
        assertFalse(MainActivity.restartPending);
        // A denial only shows the hint and starts nothing.
        assertNull(nextStarted());
    }

    /**
     * Both timestamps are reset, so separate taps are not counted as the rapid taps that open
     * settings.
     */
    private static MainActivity tapDownload(MainActivity main) {
        MainActivity.lastMainClickTime = 0L;
        MainActivity.lastDownloadTime = 0L;
        main.executeDownButton.performClick();
        idle();
        return main;
    }

    private MainActivity command(String text) {
        setClipboard(text);
        grantStorage();
        tutorialSeen();
        return tapDownload(startMain());
    }

    @Test
    public void clipboardCommandsChangeSettingsAndAnswer() {
        command("time");
        // A fresh trial reports 71 hours left.
        assertEquals("试用期还剩：71小时", toast());
        command("关闭退出");
        assertEquals("已关闭退出APP✔✔✔✔✔✔", toast());
        assertFalse(MainActivity.exitAfterDownload || AppConfig.prefs.getBoolean("exit", true));
        command("开启退出");
        assertEquals("已开启退出APP✔✔✔✔✔✔", toast());
        assertTrue(MainActivity.exitAfterDownload && AppConfig.prefs.getBoolean("exit", false));
        // Reset so later downloads in this test do not exit the app.
        MainActivity.exitAfterDownload = false;
        command("开启文案");
        assertEquals("已开启文案复制✔✔✔✔✔✔", toast());
        assertTrue(AppConfig.prefs.getBoolean("copyDesc", false));
        command("关闭文案");
        assertEquals("已关闭文案复制✔✔✔✔✔✔", toast());
        assertFalse(AppConfig.prefs.getBoolean("copyDesc", true));
    }

    @Test
    public void extractKeyCommandCopiesOnlyASavedKey() {
        MainActivity main = command("提取卡密");
        assertEquals("本机磁盘不存在激活文件，卡密提取失败。用户手动误删、第三方清理类APP（非自带）：都有删掉卡密激活文件的可能性", toast());
        // Lets the first lookup's background work finish before the key file is written.
        waitForWorkers();
        String key = "cdk0000000000000000";
        DownloadHelper.saveCdk(key);
        tapDownload(main);
        assertEquals("本机磁盘存在激活文件，卡密提取成功：" + key + " 卡密已复制到剪切板", toast());
        assertEquals(key, clipboard());
    }

    @Test
    public void commandsNeedFewerThanEightCharactersAndAnOpenTrial() throws Exception {
        // This text has eight characters, so it is not taken as a command. It is rejected as an
        // invalid link and "exit" is never stored.
        command("请现在关闭退出吧");
        assertEquals(AppConfig.invalidUrlMsg, toast());
        assertFalse(AppConfig.prefs.contains("exit"));
        endTrial();
        // Past the trial and over the limit, even a valid command is refused.
        AppConfig.prefsEditor.putInt("downCount", MainActivity.maxDownloadCount + 1).apply();
        command("关闭退出");
        assertEquals(AppConfig.trialExpiredMsg, toast());
        assertFalse(AppConfig.prefs.contains("exit"));
    }

    @Test
    public void customerServiceCopiesTheSupportIdWithoutAChatApp() {
        MainActivity main = command("x");
        // Starts now fail without a resolving activity, which stands for QQ not being installed.
        shadowOf(app).checkActivities(true);
        main.zxkfButton.performClick();
        waitForToast("QQ未安装~ 客服微信号support_account已复制到剪切板，请手动添加微信客服");
        assertEquals("support_account", clipboard());
    }
}
