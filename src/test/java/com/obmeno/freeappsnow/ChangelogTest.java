/*
 * Opens the changelog from the toolbar menu and follows its dialog until the positive button
 * closes it. The dialog belongs to a DialogFragment found by the tag changelog_dialog. Its content
 * is a ChangeLogRecyclerView found by searching the dialog's view tree. Every step waits on the
 * main looper, because showing, filling and dismissing each happen after the call that starts
 * them.
 */
package com.obmeno.freeappsnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

@RunWith(RobolectricTestRunner.class)
public class ChangelogTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void theMenuItemShowsTheChangelogUntilOk() throws Exception {
        MainActivity activity = AppHost.launch().get();
        // performIdentifierAction returns true only when the item was handled, so this also proves
        // the menu has the item.
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.action_changelog, 0));
        // The fragment is added by a transaction, which only runs once the looper does.
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("changelog_dialog") != null);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("changelog_dialog");
        // The cast to the AndroidX AlertDialog fails if the fragment builds a different kind of
        // dialog.
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Changelog", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // The version's header and its one row, read from res/raw/changelog.xml.
        ChangeLogRecyclerView changelog = find((ViewGroup) dialog.getWindow().getDecorView());
        // The adapter's items arrive after the dialog is already showing, so the count is polled;
        // any count other than 2 times out.
        AppHost.waitFor(() -> changelog.getAdapter().getItemCount() == 2);

        // The positive button is expected to dismiss both the dialog and its fragment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> !dialog.isShowing());
        // The fragment itself must be gone from the manager, not just its dialog hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("changelog_dialog"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches the view tree depth first and returns the first match in child order. It returns
     * null when there is none, and the caller's getAdapter would then throw.
     */
    static ChangeLogRecyclerView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ChangeLogRecyclerView) return (ChangeLogRecyclerView) child;
            ChangeLogRecyclerView inside = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (inside != null) return inside;
        }
        return null;
    }
}
