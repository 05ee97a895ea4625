package com.welverex.kuaidou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.clipboard.AppConfig;

public class SettingsTest extends AppTestBase {
    @Test
    public void quickTapsOpenSettingsWhereTheSafeLockUnlocksOptionsThatAreSaved() {
        grantStorage();
        tutorialSeen();
        MainActivity main = startMain();
        // Nine quick taps leave one to go. The tenth opens settings.
        for (int i = 0; i < 9; i++) main.executeDownButton.performClick();
        idle();
        assertEquals("再快速点击1下进入设置页面", toast());
        main.executeDownButton.performClick();
        idle();
        assertEquals("该页面可进行个性化设置，卸载和清除APP数据后将恢复默认设置", toast());
        Intent open = nextStarted();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // Options stay disabled until the safe lock box is checked.
        assertFalse(settings.copyBox.isEnabled() || settings.sizeSeekBar.isEnabled());
        settings.safeLockBox.performClick();
        assertTrue(settings.copyBox.isEnabled() && settings.sizeSeekBar.isEnabled());
        settings.copyBox.performClick();
        // The copy box saves its own key and also copyDesc.
        assertTrue(AppConfig.prefs.getBoolean("setting_checkBox1", false));
        assertTrue(AppConfig.prefs.getBoolean("copyDesc", false));
        settings.safeLockBox.performClick();
        assertFalse(settings.copyBox.isEnabled() || settings.clearBox.isEnabled());
        SettingActivity again = start(SettingActivity.class);
        // A reopened page keeps the saved option but starts locked again.
        assertTrue(again.copyBox.isChecked() && !again.safeLockBox.isChecked() && !again.copyBox.isEnabled());
    }
}
