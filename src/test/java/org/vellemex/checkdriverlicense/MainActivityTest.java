package org.vellemex.checkdriverlicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launch() {
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(dialog.findViewById(R.id.editMid).isShown());
        assertTrue(dialog.findViewById(R.id.radioFahrer).isShown());
        assertTrue(dialog.findViewById(R.id.radioWkz).isShown());
        assertTrue(dialog.findViewById(R.id.buttonStart).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
    }
}
