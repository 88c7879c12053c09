/*
 * Robolectric tests that drive MainActivity's search form against the catalogue server set up by
 * the base class. The search helper fills the query box and the category spinner and then clicks
 * the button. assertStarted checks that the click sent an intent to ResultActivity carrying the
 * same keyword and column. The tests cover the first screen, the empty-keyword check, saving a
 * search to SharedPreferences, suggestions fetched while typing, and the recent-search cards shown
 * on returning to the activity.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ReplacementServerTest {
    /**
     * Passing false to setSelection skips the spinner animation. The position is a list index; the
     * later tests expect 0 to search titles and 1 to send the column "author".
     */
    private static void search(MainActivity activity, String keyword, int category) {
        ((TextView) activity.findViewById(R.id.edit_query)).setText(keyword);
        ((Spinner) activity.findViewById(R.id.spCat)).setSelection(category, false);
        activity.findViewById(R.id.searchBtn).performClick();
    }

    /**
     * getNextStartedActivity removes an intent from Robolectric's queue, so each call checks one
     * start. When nothing was started it returns null, and getComponent then fails the test.
     */
    private static void assertStarted(MainActivity activity, String keyword, String column) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(keyword, intent.getStringExtra("keyword"));
        assertEquals(column, intent.getStringExtra("column"));
    }

    @Test
    public void startShowsSearchFormAndBannerWithoutHistory() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Spinner spinner = activity.findViewById(R.id.spCat);
        // Five categories are expected, from "Title" at position 0 to "Year" at position 4.
        assertEquals(5, spinner.getCount());
        assertEquals("Title", spinner.getItemAtPosition(0));
        assertEquals("Year", spinner.getItemAtPosition(4));
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        // No search has been saved yet, so every view listed in inCd is expected to be hidden.
        for (int id : activity.inCd) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void searchSavesItAndStartsResults() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // An empty keyword must set an error on the field and start nothing.
        search(activity, "", 0);
        assertEquals("Please Enter Keyword", ((TextView) activity.findViewById(R.id.edit_query)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        search(activity, "austen", 1);
        // Mode 0 is MODE_PRIVATE. Slot 0 of the "first" file is expected to hold the newest
        // search, with spinner position 1 stored as "author".
        SharedPreferences saved = activity.getSharedPreferences("first", 0);
        assertEquals("austen", saved.getString("re0", null));
        assertEquals("author", saved.getString("category0", null));
        assertStarted(activity, "austen", "author");
    }

    /**
     * Counts the live NetworkDispatcher threads, which a Volley RequestQueue starts and stops.
     * This shows whether typing reuses one queue and whether destroying the activity ends it.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void typingFillsDropdownWithSuggestedTitles() throws InterruptedException {
        long before = volleyThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AutoCompleteTextView query = controller.get().findViewById(R.id.edit_query);
        query.setText("doyle");
        long typed = volleyThreads();
        // Suggestions arrive on another thread, so waitFor keeps idling the main looper until
        // Volley delivers them.
        waitFor(() -> query.getAdapter() != null);
        assertEquals(2, query.getAdapter().getCount());
        assertEquals("A Study in Scarlet", query.getAdapter().getItem(0));
        assertEquals("The Sign of the Four", query.getAdapter().getItem(1));

        query.setText("no such book");
        // An answer with no matches must empty the dropdown rather than keep the two earlier
        // titles.
        waitFor(() -> query.getAdapter().getCount() == 0);
        assertEquals(typed, volleyThreads());
        controller.pause().stop().destroy();
        waitFor(() -> volleyThreads() == before);
    }

    @Test
    public void recentSearchesShowNewestFirstAndOpenAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        search(activity, "austen", 1);
        search(activity, "scarlet", 0);
        // Clears the intents from the two searches, so the assertStarted below sees only the one
        // started by the card click.
        shadowOf(activity).clearNextStartedActivities();
        // Takes the activity through the background and back to resumed, so the cards are rebuilt
        // from the saved history.
        controller.pause().stop().restart().start().resume();

        // The newest search is expected in re1 and the older one in re2. With only two searches
        // saved, card 3 stays hidden.
        assertEquals("scarlet", ((TextView) activity.findViewById(R.id.re1)).getText().toString());
        assertEquals("austen", ((TextView) activity.findViewById(R.id.re2)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cd2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cd3).getVisibility());
        // Clicking a card should repeat that saved search with its stored column.
        activity.findViewById(R.id.cd2).performClick();
        assertStarted(activity, "austen", "author");
    }
}
