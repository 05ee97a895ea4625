package com.welverex.kuaidou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.clipboard.AppConfig;
import app.clipboard.DownloadHelper;

public class PurchaseTest extends AppTestBase {
    /**
     * Route keys the stub server maps under /_stub/route. They are registered before each test.
     */
    private static final String PAY_CREATE = "aHR0cDovLzEyNC4yMjIuMTg5LjExMzoxODg4MS9wYXk/Y3JlYXRlPVBheUlE";
    private static final String PAY_QUERY = "aHR0cDovLzEyNC4yMjIuMTg5LjExMzoxODg4MS9wYXk/cXVlcnk9UGF5SUQ=";
    private static final String QR_CREATE = "aHR0cDovLzEyNC4yMjIuMTg5LjExMy93eD9jcmVhdGVKRE9yZGVyPQ==";
    private static final String QR_QUERY = "aHR0cDovLzEyNC4yMjIuMTg5LjExMy93eD9xdWVyeUtET3JkZXI9";
    private static final String WAITING = "卡密：等待用户支付中...";
    private static final String PAY_FIRST = "支付后即可复制";
    private static final String COPIED = "已复制！请务必先收藏！再使用！";
    private static final String SHOP = "https://shop.example/buy/product.htm";
    private static final String HINT = "主页面点击咨询客服即可联系客服";

    @Before
    public void routes() throws Exception {
        put("/_stub/route/create-pay", "/" + PAY_CREATE);
        put("/_stub/route/query", "/" + PAY_QUERY);
        put("/_stub/route/create-qr", "/" + QR_CREATE);
        put("/_stub/route/query", "/" + QR_QUERY);
    }

    /**
     * Bumping payClickCounter and zeroing countdownEndMillis ends the polling and countdown loops
     * left by a test. The wait then lets them exit before the next test.
     */
    @After
    public void endLoops() {
        BuyCDK.payClickCounter.incrementAndGet();
        MyApplication.countdownEndMillis.set(0L);
        waitForWorkers();
    }

    @Test
    public void mainBuyButtonOpensPurchasePageBrowserOrChooser() {
        tutorialSeen();
        MainActivity main = startMain();
        // Drains startup work and queued intents, so each click below sees only its own intent.
        settle();
        assertEquals(BuyCDK.class.getName(), click(main.goQqButton).getComponent().getClassName());
        // Routing order checked below. The default opens BuyCDK. A purchased card or buyUrlDirect
        // opens buyUrl. buySiteChoice gives a 2-item chooser, and thirdBuySite adds a third item
        // that only shows the contact hint. A failed browser start toasts. With openDemoUrl off,
        // the tutorial is shown first.
        MyApplication.isCardPurchased = true;
        AppConfig.prefsEditor.putString("buyUrl", "https://buy.example/a").commit();
        assertEquals("https://buy.example/a", click(main.goQqButton).getDataString());
        MyApplication.isCardPurchased = false;
        AppConfig.buyUrlDirect = "1";
        assertEquals("https://buy.example/a", click(main.goQqButton).getDataString());
        AppConfig.buySiteChoice = "1";
        assertEquals(SHOP, pick(main.goQqButton, 2, 0).getDataString());
        AppConfig.thirdBuySite = "1";
        pick(main.goQqButton, 3, 2);
        assertEquals(HINT, toast());
        AppConfig.buySiteChoice = "0";
        shadowOf(app).checkActivities(true);
        click(main.goQqButton);
        assertEquals("跳转到浏览器失败", toast());
        AppConfig.prefsEditor.putBoolean("openDemoUrl", false).commit();
        click(main.goQqButton);
        assertEquals("首次使用，为你跳转APP使用教程♥♥♥♥♥♥", toast());
    }

    @Test
    public void overdueAndAboutBuyButtonsRouteLikeTheMainScreen() {
        OverdueActivity overdue = start(OverdueActivity.class);
        AboutActivity about = start(AboutActivity.class);
        settle();
        assertEquals(BuyCDK.class.getName(), click(overdue.goQqButton).getComponent().getClassName());
        assertEquals(BuyCDK.class.getName(), click(about.buyButton).getComponent().getClassName());
        MyApplication.isCardPurchased = true;
        assertEquals("https://cardshop.example/details/item", click(overdue.goQqButton).getDataString());
        AppConfig.buySiteChoice = "1";
        AppConfig.thirdBuySite = "1";
        for (View buy : new View[]{overdue.goQqButton, about.buyButton}) {
            assertEquals(SHOP, pick(buy, 3, 0).getDataString());
            assertEquals("https://store.example/details/item01", pick(buy, 3, 1).getDataString());
            pick(buy, 3, 2);
            assertEquals(HINT, toast());
        }
    }

    @Test
    public void payCreatesOrderWaitsAndShowsCardOnceMarkedPaid() throws Exception {
        BuyCDK page = buyPage().get();
        page.payActionView.performClick();
        waitFor(() -> WAITING.equals(page.cdkView.getText().toString()));
        String id = BuyCDK.payId;
        // generateFileName gives 21 characters. QR order ids use all of them, while pay ids drop
        // the first 8, leaving 13.
        assertEquals(13, id.length());
        assertEquals(SERVER + "/_stub/pay/" + id, BuyCDK.payUrl);
        assertTrue(nextStarted().getDataString().startsWith("alipays://platformapi/startapp?saId=10000007&qrcode=" + BuyCDK.payUrl));
        // PAYURL holds id===url===creation time, the format cacheOrder writes.
        assertTrue(AppConfig.prefs.getString("PAYURL", "").startsWith(id + "===" + BuyCDK.payUrl + "==="));
        click(page.findViewById(R.id.buy_copy_cdk));
        assertEquals(PAY_FIRST, toast());
        // The stub marks the order paid and answers with the card the page should show.
        String card = http("POST", "/_test/paid?order=" + id, null);
        waitFor(() -> page.payActionView.getVisibility() == View.INVISIBLE);
        assertEquals("卡密：" + card, page.cdkView.getText().toString());
        assertEquals(View.INVISIBLE, page.payExtraView.getVisibility());
        assertEquals(BuyCDK.paidTitle, page.titleView.getText().toString());
        assertEquals(card, AppConfig.prefs.getString("BUYCDK", ""));
        click(page.findViewById(R.id.buy_copy_cdk));
        assertEquals(card, clipboard());
        assertEquals(COPIED, toast());
        click(page.findViewById(R.id.buy_copy_wechat));
        assertEquals("service_wechat_01", clipboard());
        Intent qr = click(page.payExtraView);
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
    }

    @Test
    public void withoutAlipayPayFollowsWebBuyFallback() throws Exception {
        // With no activity resolving, Alipay counts as not installed. The first click only toasts
        // and copies the helpdesk id.
        shadowOf(app).checkActivities(true);
        BuyCDK page = buyPage().get();
        page.payActionView.performClick();
        waitForToast("支付宝未安装，推荐选择微信支付渠道购买。也可联系客服购买（客服微信号helpdesk001已复制到剪切板，可添加微信购买）");
        assertEquals("helpdesk001", clipboard());
        String id = BuyCDK.payId;
        // With WebBuy "1" and a buyUrl, the next click opens that page. A browser is registered so
        // the view intent resolves.
        AppConfig.prefsEditor.putString("WebBuy", "1").putString("buyUrl", "https://buy.example/web").commit();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://buy.example/web"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // Reset so the second click is not measured against the first.
        MyApplication.lastTimestamp.set(0L);
        page.payActionView.performClick();
        waitForToast("支付宝未安装~ 为你跳转网页使用微信购买");
        waitFor(() -> web.filterEquals(nextStarted()));
        // The web fallback keeps the order already created.
        assertEquals(id, BuyCDK.payId);
        String card = http("POST", "/_test/paid?order=" + id, null);
        waitFor(() -> ("卡密：" + card).equals(page.cdkView.getText().toString()));
    }

    @Test
    public void cachedOrderIsReusedForAnHourAndQueriedOnResume() throws Exception {
        String old = DownloadHelper.generateFileName().substring(8);
        // An order cached 2 hours ago is not reused and a new id is made. One cached just now is
        // reused.
        cacheOrder(old, System.currentTimeMillis() - 2L * 3600 * 1000);
        ActivityController<BuyCDK> c = buyPage();
        BuyCDK page = c.get();
        page.payActionView.performClick();
        waitFor(() -> WAITING.equals(page.cdkView.getText().toString()));
        assertNotEquals(old, BuyCDK.payId);
        String id = DownloadHelper.generateFileName().substring(8);
        cacheOrder(id, System.currentTimeMillis());
        MyApplication.lastTimestamp.set(0L);
        nextStarted();
        page.payActionView.performClick();
        waitFor(() -> id.equals(BuyCDK.payId) && nextStarted() != null);
        // Stops the click's polling, so the paid card is found only by the query that resume runs.
        BuyCDK.payClickCounter.incrementAndGet();
        waitForWorkers();
        String card = http("POST", "/_test/paid?order=" + id, null);
        c.pause().resume();
        waitForToast("卡密已发货。请务必立即将卡密收藏到微信网络收藏夹");
        waitFor(() -> page.payActionView.getVisibility() == View.INVISIBLE);
        assertEquals("卡密：" + card, page.cdkView.getText().toString());
    }

    @Test
    public void qrPageCreatesOrderAndShowsCardOnceMarkedPaid() throws Exception {
        QRCodeActivity qr = qrPage();
        String id = AppConfig.prefs.getString("CacheJDID", "");
        assertEquals(21, id.length());
        assertNotNull(qr.qrImageView.getDrawable());
        assertEquals(" 截屏后 > 使用微信扫一扫付款", qr.extraText.getText().toString());
        click(qr.collectButton);
        assertEquals(PAY_FIRST, toast());
        Intent scan = click(qr.scanButton);
        assertEquals("com.tencent.mm", scan.getComponent().getPackageName());
        assertTrue(scan.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
        String card = http("POST", "/_test/paid?order=" + id, null);
        waitFor(() -> ("卡密：" + card).equals(qr.cdkText.getText().toString()));
        assertEquals(View.INVISIBLE, qr.scanButton.getVisibility());
        assertEquals(card, AppConfig.prefs.getString("wxPay_cdk", ""));
        click(qr.collectButton);
        assertEquals(card, clipboard());
        assertEquals(COPIED, toast());
    }

    @Test
    public void staleQrOrderIsReplacedAndCancelledWhenCountdownEnds() {
        String stale = DownloadHelper.generateFileName();
        // A creation time of 1 makes the cached order stale, so opening the page replaces it.
        AppConfig.prefsEditor.putString("CacheJDID", stale).putLong("OrderCreationTimestamp", 1L).commit();
        QRCodeActivity qr = qrPage();
        assertNotEquals(stale, AppConfig.prefs.getString("CacheJDID", ""));
        // Ending the countdown now cancels the order, clears the warning and finishes the page.
        MyApplication.countdownEndMillis.set(System.currentTimeMillis());
        waitForToast("用户未支付，订单超时取消");
        idle();
        assertTrue(qr.isFinishing());
        assertEquals("", qr.warningText.getText().toString());
        assertEquals(View.INVISIBLE, qr.scanButton.getVisibility());
    }

    @Test
    public void qrPageShowsCachedCardOrCachedOrderPaidMeanwhile() throws Exception {
        // With a card already cached, the page shows it and creates no order, so CacheJDID stays
        // unset.
        AppConfig.prefsEditor.putString("wxPay_cdk", "cdk0123456789abcdef").commit();
        QRCodeActivity cached = start(QRCodeActivity.class);
        assertEquals("卡密：cdk0123456789abcdef", cached.cdkText.getText().toString());
        assertEquals(View.INVISIBLE, cached.scanButton.getVisibility());
        assertEquals("none", AppConfig.prefs.getString("CacheJDID", "none"));
        String id = DownloadHelper.generateFileName();
        // A fresh cached order that is already paid is shown on open without a new order.
        AppConfig.prefsEditor.remove("wxPay_cdk").putString("CacheJDID", id)
                .putLong("OrderCreationTimestamp", System.currentTimeMillis()).commit();
        String card = http("POST", "/_test/paid?order=" + id, null);
        QRCodeActivity qr = start(QRCodeActivity.class);
        waitFor(() -> ("卡密：" + card).equals(qr.cdkText.getText().toString()));
        assertEquals(card, AppConfig.prefs.getString("wxPay_cdk", ""));
    }

    private void settle() {
        waitForWorkers();
        while (nextStarted() != null) ;
    }

    private Intent click(View button) {
        button.performClick();
        idle();
        return nextStarted();
    }

    /**
     * Picks item "which" from the chooser and checks its title and item count first.
     */
    private Intent pick(View buy, int items, int which) {
        buy.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("任选一个发卡网站购买", shadowOf(dialog).getTitle().toString());
        assertEquals(items, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(which);
        idle();
        return nextStarted();
    }

    private ActivityController<BuyCDK> buyPage() {
        ActivityController<BuyCDK> c = Robolectric.buildActivity(BuyCDK.class).setup();
        // Gives the window focus as a shown page would have.
        c.windowFocusChanged(true);
        idle();
        return c;
    }

    private QRCodeActivity qrPage() {
        QRCodeActivity qr = start(QRCodeActivity.class);
        // The countdown text appears once the order exists, so the id is stored by then.
        waitFor(() -> qr.warningText.getText().toString().startsWith("支付倒计时："));
        return qr;
    }

    private static void cacheOrder(String id, long time) {
        AppConfig.prefsEditor.putString("PAYURL", id + "===" + SERVER + "/_stub/pay/" + id + "===" + time).commit();
    }
}
