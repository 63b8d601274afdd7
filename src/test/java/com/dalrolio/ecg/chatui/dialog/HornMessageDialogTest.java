/*
 * Robolectric test of HornMessageDialog. Each show builds a new dialog on the same host activity,
 * with a message, a gold cost of 50 and listeners that append ok or cancel to the shared clicks
 * list. The test checks that the gold row follows showGold and that the confirm, cancel and back
 * paths each dismiss the dialog and fire the expected listener. It also checks that a finishing
 * activity gets no showing dialog.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HornMessageDialogTest {
    /**
     * Shared by the dialogs in the order they are shown, so its final contents record which
     * listener each dismissal fired.
     */
    private final List<String> clicks = new ArrayList<>();

    @Test
    public void confirmShowsTheGoldCostAndCancelOrBackCancels() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HornMessageDialog confirm = show(activity, true);
        assertEquals("50", ((TextView) confirm.findViewById(R.id.horn_message_gold_count)).getText().toString());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.horn_message_gold_layout).getVisibility());
        assertEquals(LanguageManager.getLangKey("confirm"), ((TextView) confirm.findViewById(R.id.horn_message_ok)).getText().toString());
        confirm.findViewById(R.id.horn_message_ok_layout).performClick();
        assertFalse(confirm.isShowing());

        HornMessageDialog cancel = show(activity, false);
        assertEquals(View.GONE, cancel.findViewById(R.id.horn_message_gold_layout).getVisibility());
        cancel.findViewById(R.id.horn_message_cancel).performClick();
        assertFalse(cancel.isShowing());

        HornMessageDialog back = show(activity, true);
        back.onBackPressed();
        // The main looper is drained so that work posted by the back press runs before the showing
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(back.isShowing());
        // A back press fires the cancel listener just as the cancel button does, which gives ok,
        // cancel, cancel.
        assertEquals("[ok, cancel, cancel]", clicks.toString());

        // A finishing activity gets no dialog.
        activity.finish();
        assertFalse(show(activity, true).isShowing());
    }

    private HornMessageDialog show(Activity activity, boolean showGold) {
        HornMessageDialog dialog = new HornMessageDialog(activity);
        dialog.showHornMessageDialog("Horn message for 50 gold?", true, showGold, 50,
                v -> clicks.add("ok"), v -> clicks.add("cancel"));
        return dialog;
    }
}
