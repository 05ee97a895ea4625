package com.welverex.kuaidou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import app.clipboard.AppConfig;
import stubserver.AppServer;
import update.UpdateState;

public class BackgroundJobsTest extends AppTestBase {
    /**
     * Paths under which the server serves each job's content; tests store it with put before the
     * main screen opens.
     */
    private static final String PURCHASE = "/aHR0cDovLzEyNC4yMjIuMTg5LjExMy9maWxlcy9zdGF0aWMvZ29qdW53YW5nLnR4dA==";
    private static final String UPDATE = "/aHR0cDovL2t1YWlkb3Utc3RhdGljLTEyNTM4OTQwMDQuZmlsZS5teXFjbG91ZC5jb20vdXBkYXRlLmpzb24=";
    private static final String BOARD = "/aHR0cDovL2t1YWlkb3Utc3RhdGljLTEyNTM4OTQwMDQuZmlsZS5teXFjbG91ZC5jb20vYm9hcmQvYm9hcmQudHh0";
    private static final String THRESHOLD = "/aHR0cDovL2t1YWlkb3Utc3RhdGljLTEyNTM4OTQwMDQuZmlsZS5teXFjbG91ZC5jb20vZGlzYWJsZS9kaXNhYmxlLnR4dCA=";
    private static final String PROMPT = "首次使用，为你跳转APP使用教程♥♥♥♥♥♥";

    /** Stored content must not cross tests (a stored version threshold would refuse every download). */
    @Before
    @After
    public void clearServer() {
        // Restarting the server drops everything stored, and tutorialOpened is static, so neither
        // leaks into the next test.
        MyApplication.tutorialOpened.set(false);
        AppServer.stop();
        AppServer.start(18480);
    }

    private static void storeUpdate(int code) throws Exception {
        // The version name comes from the code: 312049 gives "3." + 31 + "." + 2049 = "3.31.2049".
        put(UPDATE, "{\n\"VersionCode\": " + code + ",\n\"VersionName\": \"3." + (code / 10000) + "." + (code % 10000) + "\"\n}\n");
    }

    /** Every text the jobs put on the board (modes 3 and 4 write it concurrently; the last write may lack the other's part). */
    private final List<String> board = new CopyOnWriteArrayList<>();

    /** The main screen, beforeFocus run before the window gets focus (the jobs start then). */
    private MainActivity open(Consumer<MainActivity> beforeFocus) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        board.clear();
        // The watcher is added after setup but before focus, so every write from the jobs is
        // recorded.
        controller.get().boardTextView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { board.add(s.toString()); }
        });
        beforeFocus.accept(controller.get());
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    private MainActivity openSeen() {
        tutorialSeen();
        return open(m -> { });
    }

    /** The notice job's one write, when the version job finds nothing to read. */
    private String noticeShown() {
        waitFor(() -> !board.isEmpty());
        // Only the first write counts; later writes from the version job may follow it.
        return board.get(0);
    }

    @Test
    public void firstUseOpensTutorialAndButtonsWaitForIt() {
        AppConfig.prefsEditor.putString("SleEP", "0").commit();
        MainActivity main = startMain();
        waitFor(MyApplication.tutorialOpened::get);
        // The tutorial opens as a VIEW intent, and openDemoUrl stays false while the buttons
        // answer with PROMPT.
        Intent tutorial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
        assertEquals("http://app.sample.example/guide.html", tutorial.getDataString());
        assertFalse(AppConfig.prefs.getBoolean("openDemoUrl", false));
        for (Button b : new Button[]{main.kmjhButton, main.zxkfButton, main.freeButton, main.aboutButton}) {
            ShadowToast.reset();
            b.performClick();
            idle();
            assertEquals(PROMPT, toast());
        }
        // None of the buttons started a screen while the tutorial was pending.
        assertEquals(null, nextStarted());
        MyApplication.tutorialOpened.set(false);

        // From here on, startActivity throws for intents nothing resolves. The tutorial link then
        // fails to open, yet openDemoUrl is still set and tutorialOpened stays false.
        shadowOf(app).checkActivities(true);
        main = startMain();
        waitFor(() -> AppConfig.prefs.getBoolean("openDemoUrl", false));
        assertFalse(MyApplication.tutorialOpened.get());
        main.aboutButton.performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noticeBoardShowsNoticeForItsVersionsOrWhileDownloadsAreFew() throws Exception {
        // The notice is stored as GBK and starts with a six-digit number that is not shown. Line
        // breaks are the two characters backslash and n.
        put(BOARD, "311999旧公告\\n第二行".getBytes("GBK"));
        AppConfig.prefsEditor.putInt("downCount", 3).commit();
        // With 3 downloads and a limit of 2, the notice is blank. With a limit of 3 it shows,
        // unless hideNotice is set.
        MainActivity.downloadLimit = 2;
        openSeen();
        assertEquals("", noticeShown());

        MainActivity.downloadLimit = 3;
        MainActivity.hideNotice = true;
        openSeen();
        assertEquals("", noticeShown());

        MainActivity.hideNotice = false;
        openSeen();
        assertEquals("旧公告\n第二行", noticeShown());

        put(BOARD, "312000新公告".getBytes("GBK"));
        // 312049 is not offered, while 312050 is in the next test, although both are above the
        // running 3.31.2000.
        storeUpdate(312049);
        openSeen();
        waitFor(() -> board.contains("新公告\n当前版本：V3.31.2000（已是最新版本）"));
        assertFalse(ShadowToast.showedToast("有新版本3.31.2049可以更新"));
    }

    @Test
    public void purchaseFlagSetsBuyButtonAndWhereItLeads() throws Exception {
        put(PURCHASE, "1");
        MainActivity main = openSeen();
        // Flag "1" sets the button text and sends it to the shop link. Flag "0" clears a set flag
        // and sends it to BuyCDK.
        waitFor(() -> "在线购买永久卡密".equals(main.goQqButton.getText().toString()));
        assertTrue(MyApplication.isCardPurchased);
        main.goQqButton.performClick();
        assertEquals("https://shop.example//details/item0001", nextStarted().getDataString());

        put(PURCHASE, "0");
        MainActivity other = open(m -> MyApplication.isCardPurchased = true);
        waitFor(() -> !MyApplication.isCardPurchased);
        other.goQqButton.performClick();
        assertEquals(BuyCDK.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void versionThresholdRefusesDownloadsUntilUpdated() throws Exception {
        grantStorage();
        setClipboard("https://v.example/video/1");
        // A stored threshold of "312000" refuses downloads and replaces the clipboard text with
        // "InvalidVer". A non-numeric value clears versionInvalid.
        put(THRESHOLD, "312000");
        MainActivity main = openSeen();
        waitFor(() -> MainActivity.versionInvalid);
        main.executeDownButton.performClick();
        waitFor(() -> ShadowToast.showedToast("亲你好~ 很抱歉，该版本存在一些问题。请先退出APP后台，再重新打开APP使用在线更新弹窗更新到最新版使用，谢谢支持~"));
        assertEquals("InvalidVer", MainActivity.clipboardText);

        put(THRESHOLD, "not a version");
        openSeen();
        waitFor(() -> !MainActivity.versionInvalid);
    }

    @Test
    public void updateCheckOffersNewerVersionAndFailsWithoutNetwork() throws Exception {
        storeUpdate(312050);
        openSeen();
        waitFor(() -> ShadowToast.showedToast("有新版本3.31.2050可以更新"));
        assertEquals("\n当前版本：V3.31.2000（有新版本3.31.2050可以更新）", MainActivity.versionInfo);
        waitFor(() -> board.stream().anyMatch(t -> t.endsWith(MainActivity.versionInfo)));
        String url = AppTestBase.SERVER + UPDATE;
        // Flags are keyed by the full update URL; FALSE follows a finished check.
        assertEquals(Boolean.FALSE, UpdateState.checkFlags.get(url));

        ShadowLog.reset();
        // With no active network, the check logs error 2002 and never logs its start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openSeen();
        waitFor(() -> ShadowLog.getLogsForTag("UpdateCheck").stream().anyMatch(l -> l.msg.endsWith("错误码：2002")));
        // Only TRUE is ruled out; the flag may be absent or FALSE.
        assertNotEquals(Boolean.TRUE, UpdateState.checkFlags.get(url));
        assertTrue(ShadowLog.getLogsForTag("UpdateCheck").stream().noneMatch(l -> l.msg.startsWith("开始检查")));
    }
}
