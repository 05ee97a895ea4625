package com.welverex.kuaidou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {
    @Test
    public void mainScreenShowsIntroAndButtons() {
        grantStorage();
        MainActivity main = startMain();
        assertTrue(((android.widget.TextView) main.findViewById(R.id.overdue_msg)).getText().toString().startsWith("功能概要"));
        assertEquals(View.VISIBLE, main.executeDownButton.getVisibility());
        assertEquals(View.GONE == main.sqqxButton.getVisibility() || View.INVISIBLE == main.sqqxButton.getVisibility(), true);
    }

    @Test
    public void withoutStoragePermissionOnlyTheGrantButtonShows() {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.sqqxButton.getVisibility());
        assertEquals(View.INVISIBLE, main.executeDownButton.getVisibility());
    }
}
