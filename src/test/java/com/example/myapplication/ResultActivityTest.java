/*
 * Robolectric tests of ResultActivity. start builds the intent that MainActivity sends and runs
 * the activity to resumed. results then waits until the wait dialog closes and lays out the list
 * so that its rows exist as child views. The tests read the rows, toasts, dialogs, the clipboard
 * and the log. Some tests point Constant.SERVER at a closed port or at an extra server context,
 * and the base class's @Before restores it for the next test.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest extends ReplacementServerTest {

    /** Starts ResultActivity as MainActivity does. */
    private static ActivityController<ResultActivity> start(String keyword, String column) {
        // The extras use the same "keyword" and "column" keys that MainActivityTest expects
        // MainActivity to send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("keyword", keyword).putExtra("column", column);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup();
    }

    /** Starts ResultActivity and waits until its search has finished. */
    private static ResultActivity results(String keyword, String column) throws InterruptedException {
        ResultActivity activity = start(keyword, column).get();
        // The latest dialog is taken to be the wait dialog shown during the search, so its closing
        // marks the end of the search.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Until it is measured and laid out, a RecyclerView under Robolectric has zero size and
        // binds no rows, so getChildAt would return null. A 1080 by 1920 area leaves room for the
        // test rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void resultsListTheMatchingBooks() throws InterruptedException {
        ResultActivity activity = results("doyle", "author");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Arthur Conan Doyle", text(row, R.id.aurthor));
        assertEquals("A Study in Scarlet", text(row, R.id.title));
        assertEquals("Ward Lock and Co", text(row, R.id.publisher));
        assertEquals("1887", text(row, R.id.year));
        assertEquals("176", text(row, R.id.page));
        assertEquals("English", text(row, R.id.language));
        assertEquals("512 Kb", text(row, R.id.size));
        // getCreatedFromResId shows which drawable resource the icon came from. The icon is
        // expected to follow each row's extension: chm for the first row and doc for the second.
        assertEquals(R.drawable.chm, shadowOf(((ImageView) row.findViewById(R.id.typeimg)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.doc, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.typeimg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.textNoData).getVisibility());
    }

    @Test
    public void noMatchOrNoServerShowsNoData() throws InterruptedException, IOException {
        // The server answers with a table holding only the header row. The activity is expected to
        // show the no-data text and an empty adapter.
        ResultActivity activity = results("no such book", "title");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoData).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // A ServerSocket on port 0 takes a free port and is closed when the try block ends, so
        // connections to that port are refused. The activity is expected to show the failure toast
        // and the no-data text.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constant.SERVER = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        activity = results("doyle", "author");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoData).getVisibility());
        assertEquals("Something went wrong please try again", ShadowToast.getTextOfLatestToast());

        // HttpServer routes a request to the context with the longest matching prefix, so
        // /short/... reaches this handler rather than the catalogue. It serves a data row with
        // only two cells against a header of many, which the activity must treat as no data.
        server.createContext("/short/", exchange -> {
            byte[] page = "<table><tr valign=top><td>ID</td></tr><tr valign=top><td>9</td><td>Anon</td></tr></table>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        // BOOKS_API still holds the server root, so the search request goes under /short/.
        Constant.SERVER = Constant.BOOKS_API + "short/";
        activity = results("anon", "author");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoData).getVisibility());
        // The server is shared by all tests, so the extra context is removed here. It stays in
        // place if an assertion above fails first.
        server.removeContext("/short/");
    }

    @Test
    public void leavingDuringSearchClosesWaitDialog() throws IOException {
        // The socket stays open but never accepts or answers, so the search is still waiting when
        // the activity is destroyed. The wait dialog must be dismissed by then.
        try (ServerSocket silent = new ServerSocket(0)) {
            Constant.SERVER = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            start("doyle", "author").pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void downloadCopiesMirrorLinkToClipboard() throws InterruptedException {
        // The first row is expected to be book 3, a chm file. The click fetches its mirror page,
        // whose GET link the activity is expected to copy as a full URL under Constant.SERVER. It
        // then shows the toast and an "Information" dialog.
        ResultActivity activity = results("scarlet", "title");
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Link is Copied.Paste in browser", ShadowToast.getTextOfLatestToast());
        assertEquals(Constant.SERVER + "file/3.chm",
                activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void downloadFailureClosesWaitDialogAndTells() throws InterruptedException, IOException {
        ResultActivity activity = results("scarlet", "title");
        View download = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.download);
        // The first download link is replaced twice. It first points at a search page with no GET
        // link, then at a closed port. Each failure is expected to add exactly one toast and close
        // the wait dialog.
        activity.modelArrayList.get(0).downloadLink.set(0, Constant.SERVER + "search.php?req=none");
        download.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        try (ServerSocket closed = new ServerSocket(0)) {
            activity.modelArrayList.get(0).downloadLink.set(0, "http://127.0.0.1:" + closed.getLocalPort() + "/mirror/3");
        }
        download.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Something went wrong please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void interstitialServesNoAd() throws InterruptedException {
        // The interstitial stub fails as soon as it loads, so the activity is expected to log that
        // error under the tag "MainActivity".
        results("doyle", "author");
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.startsWith("Interstitial ad failed to load")));
    }
}
