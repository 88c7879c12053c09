/*
 * Binds a list of BooksModel rows to RecyclerView cards and, when a card's download button is
 * tapped, works out a direct link and copies it to the clipboard. onCreateViewHolder inflates one
 * item layout per Holder, and each Holder caches its child views. onBindViewHolder copies the
 * model's text fields into those views and picks an icon by matching the extension against
 * typeExt. A tap fetches the row's first mirror page with Jsoup on a worker thread and joins that
 * page's first h2 link onto the mirror's scheme and host. It then goes back to the UI thread
 * through the Activity to dismiss the progress dialog and show either the link or an error toast.
 */
package com.example.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.Holder> {

    /**
     * The Activity is the Context for inflating layouts, building dialogs and reaching the
     * clipboard, and it supplies runOnUiThread for the worker thread's callbacks.
     */
    Activity c;
    ArrayList<BooksModel> modelArrayList;
    private View view;
    private final LayoutInflater inflater;
    /**
     * typeImg and typeExt are parallel arrays: index i of typeExt selects the drawable at index i
     * of typeImg, so both must keep the same order and length.
     */
    int[] typeImg = {R.drawable.pdf,R.drawable.chm,R.drawable.doc,R.drawable.epub,R.drawable.rar};
    String[] typeExt = {"pdf","chm","doc","epub","rar"};

    BookAdapter(Activity c, ArrayList<BooksModel> modelArrayList) {
        this.c = c;
        this.modelArrayList = modelArrayList;
        inflater = LayoutInflater.from(this.c);

    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = inflater.inflate(R.layout.layout_book_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {

        holder.publisher.setText(modelArrayList.get(position).publisher);
        holder.size.setText(modelArrayList.get(position).size);
        holder.title.setText(modelArrayList.get(position).title);
        holder.page.setText(modelArrayList.get(position).pages);
        holder.language.setText(modelArrayList.get(position).language);
        // Recycled holders keep their old icon, so the icon is cleared first; otherwise a row with
        // an unknown extension would show the icon of the row this holder displayed before.
        holder.extension.setImageDrawable(null);
        // The match is exact and case-sensitive: "pdf" hits index 0 and shows R.drawable.pdf,
        // while "PDF" or "djvu" leaves the icon empty.
        for(int i = 0 ; i<typeExt.length; i++){
            if(typeExt[i].compareTo(modelArrayList.get(position).extention) == 0){
               holder.extension.setImageResource(typeImg[i]);
                break;
            }
        }
        Log.e("Extension", "" + modelArrayList.get(position).extention);
        holder.aurthor.setText(modelArrayList.get(position).authors);
        holder.year.setText(modelArrayList.get(position).year);

        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates its own dialog, and exactly one of the two UI-thread callbacks
                // below dismisses it.
                final ProgressDialog dialog = new ProgressDialog(c);
                dialog.setMessage("Please Wait....!");
                dialog.setTitle("Wait");
                dialog.show();

                String host = "";
                int countSlashes = 0;
                // Only the first mirror link is used; ResultActivity always stores five, so get(0)
                // has an element to return.
                String url = (modelArrayList.get(position).downloadLink).get(0);
                // Keep everything before the third '/', i.e. scheme and host
                for(int i = 0; i< url.length() ; i++){
                    if(url.charAt(i) == '/')
                        countSlashes++;
                    if(countSlashes == 3)
                        break;
                    host+=url.charAt(i);
                }
                // The inner Runnable needs an effectively final copy, because host is reassigned
                // inside the loop.
                final String finalHost = host;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The fetch runs on this worker thread because Android rejects network
                            // calls on the main thread.
                            Document doc = Jsoup.connect(url).get();
                            Element shareLink = doc.select("h2").first();
                            // A page with no h2, or an h2 without an anchor, is turned into an
                            // IOException so that it takes the same error path as a failed fetch.
                            if (shareLink == null || shareLink.select("a").first() == null) {
                                throw new IOException("No download link on " + url);
                            }
                            final String downloadLink = finalHost + shareLink.select("a").first().attr("href");

                            // Dialogs, the clipboard and toasts are touched only on the UI thread,
                            // so the result is posted back through the Activity.
                            c.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The clip label is null; the clip holds just the link text.
                                    clipboard.setPrimaryClip(ClipData.newPlainText(null, downloadLink));

                                    AlertDialog.Builder alBuilder = new AlertDialog.Builder(c);
                                    alBuilder.setTitle("Information");
                                    alBuilder.setMessage("Link is copied.In your clipboard.Paste in browser");
                                    alBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                                    alBuilder.show();
                                    Toast.makeText(c, "Link is Copied.Paste in browser", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } catch (IOException e) {
                            // A failed fetch or a missing link both end here: the dialog is
                            // dismissed and a generic toast is shown on the UI thread.
                            e.printStackTrace();
                            c.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(c, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();

            }
        });
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    /**
     * Looks up each card's child views once when the card is inflated, so binding a recycled card
     * needs no findViewById calls.
     */
    class Holder extends RecyclerView.ViewHolder {

        private TextView aurthor;
        ImageView extension;
        private TextView year;
        private TextView title;
        private TextView publisher;
        private TextView size;
        private TextView page;
        private TextView language;
        private ImageView btnDownload;

        public Holder(View view) {
            super(view);

            aurthor = view.findViewById(R.id.aurthor);
            extension = view.findViewById(R.id.typeimg);
            year = view.findViewById(R.id.year);
            title = view.findViewById(R.id.title);
            publisher = view.findViewById(R.id.publisher);
            size = view.findViewById(R.id.size);
            page = view.findViewById(R.id.page);
            language = view.findViewById(R.id.language);
            btnDownload = view.findViewById(R.id.download);

        }
    }
}
