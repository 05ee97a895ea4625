package com.welverex.kuaidou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.clipboard.AppConfig;
import app.clipboard.DownloadHelper;
import stubserver.AppServer;

public class ActivationTest extends AppTestBase {
    /**
     * The tests rely on KEY being "cdk" plus 16 characters: the page cuts exactly that much out of
     * longer text (the trailing "0z" is dropped), and one character fewer is no key.
     */
    private static final String KEY = "cdk0a1b2c3d4e5f6g7h";
    private static final String REFUSED = "无效卡密，激活失败。";
    private static final String NET = "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用";
    private static final String ASK = "检测到存储权限还未打开，请打开存储权限后 > 再复制卡密打开APP会自动激活哦~";
    private static final String NOT_KEY = "非卡密文本，请检查输入的卡密是否正确";

    @Test
    public void cardPageSendsTypedKeyToServerAndShowsRefusal() {
        grantStorage();
        CDKActivity page = start(CDKActivity.class);
        activate(page, "我的卡密：" + KEY + "0z");
        waitForStart(REFUSED);
        assertEquals(KEY, CDKActivity.pendingCopyText);
        activate(page, "临时 cdk123456 卡密");
        waitForStart(AppConfig.limitMessage);
    }

    @Test
    public void cardPageRefusesTextThatIsNoKey() {
        grantStorage();
        CDKActivity page = start(CDKActivity.class);
        activate(page, "");
        assertEquals("输入为空，请输入或粘贴卡密到输入框", toast());
        // Text containing a key inside a URL counts as no key.
        for (String text : new String[]{"hello", "cdk0a1b2c3d4e5f6g7", "https://x.example/" + KEY}) {
            activate(page, text);
            assertEquals(text, NOT_KEY, toast());
        }
    }

    @Test
    public void withoutStoragePermissionActivationAsksForIt() {
        setClipboard(KEY);
        CDKActivity page = focus(CDKActivity.class);
        assertEquals(ASK, toast());
        activate(page, KEY);
        assertEquals(ASK, toast());
        focus(OverdueActivity.class);
        assertEquals(ASK, toast());
    }

    @Test
    public void copiedKeyReachesServerFromEachScreen() {
        grantStorage();
        tutorialSeen();
        setClipboard("复制整段 " + KEY);
        startMain();
        waitForStart(REFUSED);
        assertEquals(KEY, MainActivity.clipboardText);
        setClipboard("卡密" + KEY + "abc");
        focus(CDKActivity.class);
        waitForStart(REFUSED);
        assertEquals(KEY, CDKActivity.pendingCopyText);
        setClipboard("送你 cdk123456");
        focus(OverdueActivity.class);
        waitForStart(AppConfig.limitMessage);
        assertEquals("cdk123456", OverdueActivity.pendingCopyText);
    }

    @Test
    public void unreachableServerShowsNetworkMessage() {
        grantStorage();
        tutorialSeen();
        setClipboard(KEY);
        // The finally block restarts the server on the same port, so the tests that follow can
        // still reach it.
        AppServer.stop();
        try {
            startMain();
            waitForToast(NET);
            focus(CDKActivity.class);
            waitForToast(NET);
            focus(OverdueActivity.class);
            waitForToast(NET);
        } finally {
            AppServer.start(18480);
        }
    }

    @Test
    public void startupChecksStoreRefusalAndNextDownloadIsRefused() {
        grantStorage();
        tutorialSeen();
        DownloadHelper.saveCdk(KEY);
        MainActivity main = startMain();
        // For a refused stored key, the startup check stores "false" for both answers. The next
        // download consumes them: the key is revoked, both flags go back to "true", and the
        // overdue screen opens.
        waitFor(() -> "false".equals(AppConfig.prefs.getString("isValidityCDK", null))
                && "false".equals(AppConfig.prefs.getString("isValidityDevice", null)));
        download(main);
        assertEquals("卡密已在其他设备激活，请重新激活本设备", toast());
        assertEquals("Revoked", DownloadHelper.readCdk());
        assertEquals("true", AppConfig.prefs.getString("isValidityCDK", null));
        assertEquals("true", AppConfig.prefs.getString("isValidityDevice", null));
        assertEquals(OverdueActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitForRestart();
    }

    @Test
    public void downloadRefusalFollowsStoredAnswers() {
        grantStorage();
        tutorialSeen();
        MainActivity main = startMain();
        // Waits until the startup check has run and its worker is done, so it cannot overwrite the
        // answers set below. Without a saved key, nothing is stored.
        waitFor(() -> MyApplication.lastCheckTime > 0 && MyApplication.workerPool.getActiveCount() == 0);
        assertFalse(AppConfig.prefs.contains("isValidityCDK") || AppConfig.prefs.contains("isValidityDevice"));

        // Each stored answer gives its own refusal. "false" revokes the key, "err" is a network
        // failure, and a refused device keeps its "false".
        AppConfig.prefsEditor.putString("isValidityCDK", "false").apply();
        download(main);
        assertEquals("无效卡密！或该卡密是临时卡密已被回收，如有需要，请购买永久卡密使用", toast());
        assertEquals("Revoked", DownloadHelper.readCdk());

        AppConfig.prefsEditor.putString("isValidityCDK", "err").apply();
        download(main);
        assertEquals("网络连接失败，请检查你的网络是否可用", toast());

        DownloadHelper.saveCdk(KEY);
        AppConfig.prefsEditor.putString("isValidityCDK", "true").putString("isValidityDevice", "false").apply();
        download(main);
        assertEquals("本机卡密：" + KEY + AppConfig.reactivateMsg, toast());
        assertEquals("false", AppConfig.prefs.getString("isValidityDevice", null));
        waitForRestart();
    }

    private static void activate(CDKActivity page, String text) {
        ShadowToast.reset();
        page.cardInput.setText(text);
        page.findViewById(R.id.cdk_activate_button).performClick();
        idle();
    }

    private static <T extends Activity> T focus(Class<T> type) {
        ShadowToast.reset();
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    private static void download(MainActivity main) {
        ShadowToast.reset();
        // Cleared before every click, so each call starts from the same last-download time.
        MainActivity.lastDownloadTime = 0L;
        main.executeDownButton.performClick();
        idle();
    }

    private static void waitForStart(String text) {
        // A prefix match, because the toast may carry more text after the expected part.
        waitFor(() -> toast() != null && toast().startsWith(text));
    }

    /** StartupTask 2, started by a refused card, restarts the app after 3 s. */
    private void waitForRestart() {
        waitFor(() -> {
            // getNextStartedActivity removes what it returns, so intents for other screens are
            // dropped while polling.
            Intent next = nextStarted();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
