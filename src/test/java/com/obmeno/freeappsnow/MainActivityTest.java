package com.obmeno.freeappsnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AppHost host = new AppHost();

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static TextView snackbar(MainActivity activity) {
        return activity.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void showsTheAppsAsCardsWithAnAdRowAndTheTotal() throws Exception {
        MainActivity activity = AppHost.launch().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewApplications);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null && snackbar(activity) != null);

        // Newest first, with the ad row at minItems.
        assertEquals(7, list.getAdapter().getItemCount());
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Chess Coach", text(card, R.id.applicationTitle));
        assertEquals("Opening Moves", text(card, R.id.applicationDeveloper));
        TextView price = card.findViewById(R.id.applicationPrice);
        assertTrue(price.getText().toString().matches("~?7\\.49 \\$"));
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Ads \u2022 In-app purchases", text(card, R.id.applicationAdsInApp));
        assertEquals("4.70", text(card, R.id.applicationStars));
        assertEquals("76,000", text(card, R.id.applicationDownloads));
        assertTrue(text(card, R.id.applicationTime).matches("\\d+ days left"));
        assertEquals("Weather Deck", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.applicationTitle));
        assertTrue(text(list.findViewHolderForAdapterPosition(2).itemView, R.id.title).startsWith("Sponsored app"));

        assertEquals("6 free apps worth 22.44 $", snackbar(activity).getText().toString());
    }
}
