/*
 * Search screen that takes a keyword and a column from the spinner, saves them into a six-slot
 * ring in SharedPreferences, and opens ResultActivity with both as extras. Each keystroke asks the
 * books API, through a Volley queue, for up to six matching volume titles, which become the
 * AutoCompleteTextView's suggestions. onStart reads the saved ring back, newest first, into six
 * cards, and tapping a card repeats the search stored on it. The field size holds the slot index
 * to count back from; search advances it before writing, and onStart walks backward from it.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private String url;
    private Button searchBtn;
    private AutoCompleteTextView edit_query;
    private Spinner spCat;
    /**
     * These are display names; search lowercases the chosen one, so "Author" is sent as the column
     * "author".
     */
    private String[] cat = {"Title", "Author", "Series", "Publisher", "Year"};
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    private int size;
    private ArrayList<String> names;
    private ArrayAdapter<String> adapter;
    /**
     * j is the card index filled by onStart's loop.
     */
    private int j;
    private AdView adView;
    private RequestQueue queue;
    /**
     * Index i of re, cd, inRe, inCd and categoryShared all refer to the same recent-search card.
     */
    TextView re[] = new TextView[6];
    CardView cd[] = new CardView[6];
    int[] inRe = {R.id.re1, R.id.re2, R.id.re3, R.id.re4, R.id.re5, R.id.re6};
    int[] inCd = {R.id.cd1, R.id.cd2, R.id.cd3, R.id.cd4, R.id.cd5, R.id.cd6};
    private String[] categoryShared = new String[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every search stores two keys, "re<n>" and "category<n>", so the number of stored
        // searches is half the number of entries.
        sharedpreferences = getSharedPreferences("first",
                Context.MODE_APPEND);
        // With no entries this gives -1, so the first search writes slot 0; with three stored
        // searches (six entries) it gives 2.
        size = (sharedpreferences.getAll().size()/2 ) - 1;
        editor = sharedpreferences.edit();
        // One queue serves this activity's suggestion requests, and onDestroy stops it.
        queue = Volley.newRequestQueue(this);
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        edit_query = findViewById(R.id.edit_query);
        edit_query.setThreshold(0);
        spCat = findViewById(R.id.spCat);
        searchBtn = findViewById(R.id.searchBtn);

        for (int i = 0; i < 6; i++) {
            re[i] = findViewById(inRe[i]);
        }

        for (int i = 0; i < 6; i++) {
            cd[i] = findViewById(inCd[i]);
            // All six cards share this activity's onClick, which tells them apart by view id.
            cd[i].setOnClickListener(this);
        }

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>
                (this, R.layout.support_simple_spinner_dropdown_item, cat);

        spCat.setAdapter(spinnerArrayAdapter);

        edit_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change starts a fresh list, which the response to the request made in
                // updateList fills.
                names = new ArrayList<>();
                updateList(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    public void updateList(String keyword) {
        String encodedQuery = "";
        try {
            // Encoding makes spaces and symbols usable in the query string, so "war and peace"
            // becomes "war+and+peace"; if encoding fails, the query stays empty.
            encodedQuery = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        url = Constant.BOOKS_API + "books/v1/volumes?q=" + encodedQuery + "&maxResults=6";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                new JSONObject()
                ,
                new Response.Listener<JSONObject>() { //listener
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray jArr = null; //suggestions for the search field
                        try {
                            // A response with no "items" array leaves jArr null; the loop then
                            // adds nothing and the dropdown is set to an empty list.
                            jArr = response.getJSONArray("items");
                        } catch (JSONException e) {
                            Log.e("Exception", "" + e.getMessage());
                        }

                        for (int i = 0 ; jArr != null && i<jArr.length(); i++) {
                            BookIDImg b = new BookIDImg();
                            try {
                                // A volume without a title is logged and skipped; its id is read
                                // into b, but only the title reaches the suggestion list.
                                b.title = jArr.getJSONObject(i).getJSONObject("volumeInfo").getString("title");
                                b.id = jArr.getJSONObject(i).getString("id");
                                names.add(b.title);
                            } catch (JSONException e) {
                                Log.e("Exception", "" + e.getMessage());
                            }
                        }
                        // Each response builds a new adapter over names and overrides getView so
                        // every dropdown row shows black text.
                        adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, names) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Get the item of the dropdown list
                                View view = super.getView(position, convertView, parent);

                                TextView tv = view.findViewById(android.R.id.text1);

                                // Set the dropdown text color
                                tv.setTextColor(Color.BLACK);
                                return view;
                            }
                        };
                        edit_query.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                },
                new Response.ErrorListener() { //listener
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Exception1", "" + error.getMessage());
                    }
                }
        );

        // Only the answer to the latest text may fill the list
        jsonObjectRequest.setTag(this);
        // cancelAll(this) drops every pending request tagged with this activity, so an earlier
        // suggestion request that has not answered yet is discarded before the new one is queued.
        queue.cancelAll(this);
        queue.add(jsonObjectRequest);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The loop runs once per saved search and fills cards from index 0 upward; with nothing
        // saved, the cards keep the visibility the layout gives them.
        j=0;
        for(int i=(sharedpreferences.getAll().size()/2)-1;i>=0;i--) {
            cd[j].setVisibility(View.VISIBLE);
            re[j].setVisibility(View.VISIBLE);
            int slot = (size - j + 6) % 6; // newest first: back from the last slot written
            // With size 2: j=0 reads slot 2, j=1 reads slot 1, j=2 reads slot 0. Adding 6 keeps
            // the slot non-negative once j passes size; for example size 1 and j 3 give (1-3+6)%6
            // = 4.
            re[j].setText(sharedpreferences.getString("re" + (slot), null));
            categoryShared[j]=sharedpreferences.getString("category" + (slot), null);
        j++;
        }

    }

    private void search() {
        // An empty keyword only puts an error on the field: nothing is stored and no screen is
        // opened.
        if (TextUtils.isEmpty(edit_query.getText())) {
            edit_query.setError("Please Enter Keyword");
        }
        else {
            // size moves forward before the write: from -1 the first search lands in slot 0, and
            // after slot 5 it wraps to slot 0 and overwrites that entry.
            size =(size+1)%6;
            editor.putString("re" + (size),"" +  edit_query.getText().toString());
            editor.putString("category" + (size),"" +  spCat.getSelectedItem().toString().toLowerCase());
            // commit writes the entries before returning, so onStart finds them when the user
            // comes back to this screen.
            editor.commit();


            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("keyword", "" + edit_query.getText());
            intent.putExtra("column", "" + spCat.getSelectedItem().toString().toLowerCase());
            startActivity(intent);

        }

    }

    @Override
    public void onClick(View view) {

        for(int i=0;i<6;i++) {
            if (view.getId() == inCd[i]) {
                // Card i shows re[i], and categoryShared[i] holds the column saved with it;
                // onStart sets both together, so the repeated search keeps its original column.
                Log.e("String", "" +re[i].getText() );
                Intent intent = new Intent(this, ResultActivity.class);
                intent.putExtra("keyword", "" + re[i].getText());
                intent.putExtra("column", "" +categoryShared[i]);
                startActivity(intent);
            }
        }



    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Stopping the queue halts its dispatch threads once the activity is going away.
        queue.stop();
        super.onDestroy();
    }
}
