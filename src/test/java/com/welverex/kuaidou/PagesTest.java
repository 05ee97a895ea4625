package com.welverex.kuaidou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.clipboard.AppConfig;

public class PagesTest extends AppTestBase {
    /**
     * Server paths the app fetches the page texts from. The test serves fixed text under them.
     */
    private static final String FREE_TEXT = "/aHR0cDovLzEyNC4yMjIuMTg5LjExMy9maWxlcy9mcmVlLnR4dA==";
    private static final String ABOUT_TEXT = "/aHR0cDovLzEyNC4yMjIuMTg5LjExMy9maWxlcy9hYm91dC50eHQ=";

    /**
     * Returns the started class name without launching that activity.
     */
    private String opened(View button) {
        button.performClick();
        idle();
        return nextStarted().getComponent().getClassName();
    }

    /**
     * Builds the started activity from its own intent, so the extras it was given are used.
     */
    private <T extends Activity> T follow(View button, Class<T> page) {
        button.performClick();
        idle();
        Intent intent = nextStarted();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void freeAndAboutPagesShowTheServerTextsAndLeadOn() throws Exception {
        put(FREE_TEXT, "free text");
        put(ABOUT_TEXT, "about text");
        grantStorage();
        tutorialSeen();
        MainActivity main = startMain();
        // Both texts must be loaded before the pages open. Each page shows its text with a
        // trailing newline.
        waitFor(() -> !AppConfig.freeText.isEmpty() && !AppConfig.aboutText.isEmpty());
        FreeActivity free = follow(main.freeButton, FreeActivity.class);
        assertEquals("free text\n", free.freeTextView.getText().toString());
        assertEquals("关于永久维护 (必看解答)", free.aboutButton.getText().toString());
        AboutActivity about = follow(free.aboutButton, AboutActivity.class);
        assertEquals("about text\n", about.aboutText.getText().toString());
        assertEquals(BuyCDK.class.getName(), opened(about.buyButton));
        assertEquals(CDKActivity.class.getName(), opened(main.kmjhButton));
    }

    @Test
    public void overduePageShowsTheOfferAndItsButtonsLeadOn() {
        OverdueActivity overdue = start(OverdueActivity.class);
        assertTrue(overdue.messageText.getText().toString().startsWith("为了能长期维护提供优质服务，仅需6元即可获得永久卡密"));
        assertEquals("在线购买卡密 (免费体验一个月)", overdue.goQqButton.getText().toString());
        assertEquals("为何不免费呢？", overdue.freeButton.getText().toString());
        assertEquals(CDKActivity.class.getName(), opened(overdue.kmjhButton));
        assertEquals(AboutActivity.class.getName(), opened(overdue.aboutButton));
        assertEquals(FreeActivity.class.getName(), opened(overdue.freeButton));
        assertEquals(BuyCDK.class.getName(), opened(overdue.goQqButton));
    }
}
