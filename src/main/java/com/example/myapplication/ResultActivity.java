/*
 * Runs the search passed in by MainActivity and lists the books it finds. onCreate reads the
 * keyword and column extras, shows a progress dialog, starts loading an interstitial ad that is
 * displayed as soon as it loads, and launches the Content task. In the background, Content fetches
 * the results page with Jsoup and parses each table row into a BooksModel. Its onPostExecute then
 * hides the dialog and hands the list to a BookAdapter. modelArrayList is shared between the two
 * threads: it stays null when the fetch fails, and onPostExecute reports that as an error.
 */
package com.example.myapplication;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ResultActivity extends AppCompatActivity {

    private String keyword, cat;
    private TextView textNoData;
    ArrayList<BooksModel> modelArrayList;
    private RecyclerView recyclerView;
    private ProgressDialog dialog;
    /**
     * TAG takes MainActivity's simple name, so the ad log lines below carry that tag.
     */
    private final String TAG = MainActivity.class.getSimpleName();
    private InterstitialAd interstitialAd;
    /**
     * The task is kept in a field so that onDestroy can cancel it.
     */
    private Content content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });

        interstitialAd.loadAd();


        recyclerView = findViewById(R.id.recyclerView);

        textNoData = findViewById(R.id.textNoData);
        keyword = getIntent().getStringExtra("keyword");
        cat = getIntent().getStringExtra("column");

        // The dialog stays up until onPostExecute or onDestroy dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait....!");
        dialog.setTitle("Wait");
        dialog.show();


        content = new Content();
        content.execute();

    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // cancel(true) interrupts the background thread, and a cancelled AsyncTask runs
        // onCancelled instead of onPostExecute, so the list is never bound to a destroyed
        // activity.
        content.cancel(true);
        dialog.dismiss();
        super.onDestroy();
    }

    private class Content extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... voids) {
            // String.valueOf turns a missing extra into the text "null", so encode gets a string
            // rather than null.
            String query = String.valueOf(keyword);
            try {
                query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Only the keyword is URL-encoded; the column is appended exactly as MainActivity sent
            // it.
            String URL = Constant.SERVER + "search.php?req=" + query + "&lg_topic=libgen&open=0&view=simple&res=30&phrase=1&column=" + cat;
            Log.e("Url", "" + URL);

            try {
                Document doc = Jsoup.connect(URL).userAgent("Mozilla").get();

                Elements elements = doc.select("[valign='top']");


                // The list is created only after the page has been fetched, so it stays null when
                // connect or get throws.
                modelArrayList = new ArrayList<>();

                // The first row is the table header
                for (int i = 1; i < elements.size(); i++) {
                    Element e = elements.get(i);
                    // next() replaces each cell with the cell after it, so the row's first cell
                    // drops out and index 0 is the second column; a row needs at least 14 cells to
                    // pass the check below.
                    Elements tds = e.select("td").next();
                    // A book row holds eight fields and five mirror links; skip any other row
                    if (tds.size() < 13) {
                        continue;
                    }

                    BooksModel booksModel = new BooksModel();
                    // Indexes 0 to 7 are read by position as author, title, publisher, year,
                    // pages, language, size and extension.
                    booksModel.authors = tds.get(0).text();
                    booksModel.title = tds.get(1).text();
                    booksModel.publisher = tds.get(2).text();
                    booksModel.year = tds.get(3).text();
                    booksModel.pages = tds.get(4).text();
                    booksModel.language = tds.get(5).text();
                    booksModel.size = tds.get(6).text();
                    booksModel.extention = tds.get(7).text();


                    booksModel.downloadLink = new ArrayList<>();

                    // Indexes 8 to 12 are the five mirror cells; a cell with no anchor adds an
                    // empty string, so the list always has five entries.
                    for (int j = 0; j < 5; j++) {
                        Element elementLi = tds.get(j + 8);
                        String link = elementLi.select("a").attr("href");
                        booksModel.downloadLink.add(link);
                        Log.e("Tr", "" + booksModel.downloadLink.get(j));
                    }
                    modelArrayList.add(booksModel);
                }


            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Exception", "" + e.getMessage());
                // On failure the no-data text is shown from the UI thread, and onPostExecute also
                // shows a toast because the list is still null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textNoData.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            dialog.dismiss();


            // A null list means the page could not be fetched.
            if (modelArrayList == null) {
                Toast.makeText(ResultActivity.this, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // An empty list shows the no-data text but still gets an adapter, which clears any
                // rows shown before.
                if (modelArrayList.size() == 0) {
                    textNoData.setVisibility(View.VISIBLE);
                }

                // The adapter receives this activity, which it uses for dialogs, the clipboard and
                // runOnUiThread.
                BookAdapter bookAdapter = new BookAdapter(ResultActivity.this, modelArrayList);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ResultActivity.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(bookAdapter);
            }
        }
    }
}
