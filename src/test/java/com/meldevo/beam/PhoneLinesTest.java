package com.meldevo.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A line of the user's call group is added, then removed, through the network's service settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLinesTest {

    private CallRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CallRig();
    }

    @After
    public void tearDown() {
        rig.destroy();
    }

    private static EditText firstEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void lineIsAddedAndRemoved() throws Exception {
        PhoneLinesManagementActivity screen = rig.open(PhoneLinesManagementActivity.class,
                new Intent(rig.app, PhoneLinesManagementActivity.class));
        ListView list = screen.getListView();
        assertTrue(rig.waitFor(() -> list.getAdapter() != null));
        assertEquals(0, list.getAdapter().getCount());

        screen.findViewById(R.id.phonelines_add_line_btn).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        firstEdit(shadowOf(add).getView()).setText("+33612340000");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(rig.waitFor(() -> list.getAdapter().getCount() == 1));
        PhoneLineItem line = (PhoneLineItem) list.getAdapter().getItem(0);
        assertTrue(line.number.contains("33612340000"));

        shadowOf(list).performItemClick(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(rig.waitFor(() -> list.getAdapter().getCount() == 0));
    }
}
