/*
 * Lists the audio genres in MediaStore's external genre table in a ListView, opens
 * PlayMusicActivity for a tapped genre, and lets the user narrow the list with a case-insensitive
 * name search. One ArrayList field, genresList, is shared by loading, searching and click
 * handling. listAllGenres appends rows to it, the search dialog removes non-matching entries from
 * it in place, and reset puts in a freshly loaded list with a new adapter. The show-all button
 * stays hidden until a search has run and is hidden again by reset. The background is painted from
 * saved theme preferences, either as a gradient or as a solid color.
 */
package com.pelnotra.mp3player.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.GenresListAdapter;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Genres;

import java.util.ArrayList;

public class GenresFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read by onItemClick, the search dialog and listAllGenres, so every change to it must be
     * matched by an adapter update.
     */
    private ArrayList<Genres> genresList;
    private GenresListAdapter listAdapter;
    private ListView genresListView;
    private LinearLayout layout;
    /**
     * Visible only while a search result is shown; tapping it calls reset.
     */
    private ImageView btnShowAllGenres;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_genres, container, false);
        layout = (LinearLayout) view.findViewById(R.id.main_layout);

        // Initialise UI components
        genresListView = (ListView) view.findViewById(R.id.list_genres);
        genresListView.setOnItemClickListener(this);

        // The empty list has to be assigned first because listAllGenres appends to the genresList
        // field rather than to a local list, so without it the call would fail on a null field.
        genresList = new ArrayList<>();
        genresList = listAllGenres();

        listAdapter = new GenresListAdapter(getActivity(), genresList);
        genresListView.setAdapter(listAdapter);

        btnShowAllGenres = (ImageView) view.findViewById(R.id.btnShowAllGenres);
        btnShowAllGenres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        btnShowAllGenres.setVisibility(View.GONE);

        // Runs after layout has been assigned above, because setTheme sets that view's background.
        setTheme();
        return view;
    }

    /**
     * Queries genre names and ids with no selection and an empty sort order, builds one Genres
     * object per cursor row, appends it to the genresList field and returns that same list. A null
     * cursor or an empty table leaves the list unchanged.
     */
    private ArrayList<Genres> listAllGenres() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID
        };

        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, projection, null, null, "");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Genres genres = new Genres();
                    genres.setGenreName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)));
                    // The id column is read as a string and then parsed, so a non-numeric value
                    // throws NumberFormatException.
                    genres.setGenreId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID))));
                    genresList.add(genres);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return genresList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes genresList directly, so the list and the adapter's rows must
        // stay in the same order, including after a search has removed entries.
        Intent i = new Intent(getActivity(), PlayMusicActivity.class);
        i.putExtra("com.mp3player.sensormusicplayer.musicplayer.genre_id", genresList.get(position).getGenreId());
        i.putExtra("com.mp3player.sensormusicplayer.musicplayer.genre_name", genresList.get(position).getGenreName());
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * super.onOptionsItemSelected runs first and its result is discarded. Ids not matched below
     * are passed to super a second time at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == R.id.action_album) {
            ((Mp3PlayerActivity) getActivity()).showHideAlbumArt();
            return true;
        } else if (id == R.id.action_search) {
            LayoutInflater li = LayoutInflater.from(getActivity());
            // The search dialog reuses the prompts layout, relabels its text view for genres, and
            // cannot be dismissed except through OK or Cancel.
            final View promptsView = li.inflate(R.layout.prompts, null);

            TextView prompt = (TextView) promptsView.findViewById(R.id.textView);

            prompt.setText("Search Genres");


            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            // set prompts.xml to alertdialog builder
            alertDialogBuilder.setView(promptsView);

            final EditText userInput = (EditText) promptsView
                    .findViewById(R.id.userInput);

            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Walks backwards so that removing index i does not shift
                                    // entries that are still to be checked; a forward loop would
                                    // skip the element after each removal. Matching is a lowercase
                                    // substring test: input "ro" keeps "Rock" and "Electro" and
                                    // drops "Jazz". Empty input matches every name, so nothing is
                                    // removed, and null entries or null names are always kept.
                                    for (int i = genresList.size() - 1; i >= 0; i--) {
                                        if ((genresList.get(i) != null && genresList.get(i).getGenreName() != null && userInput.getText() != null)
                                                && !genresList.get(i).getGenreName().toLowerCase().contains(String.valueOf(userInput.getText()).toLowerCase())) {
                                            genresList.remove(i);
                                        }
                                    }
                                    // The removals changed genresList in place, so the adapter
                                    // only needs to redraw. The show-all button then gives the
                                    // user a way back to the full list.
                                    listAdapter.notifyDataSetChanged();
                                    btnShowAllGenres.setVisibility(View.VISIBLE);

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
            return true;
        } else if (id == R.id.sortTitle) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            // All six sort items call the same sortSongs on the host activity, which refreshes the
            // songs tab; the genre list itself is not reordered. The cast requires this fragment
            // to be hosted by Mp3PlayerActivity.
            return true;
        } else if (id == R.id.sortArtist) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else if (id == R.id.sortAlbum) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else if (id == R.id.sortYear) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else if (id == R.id.sortDateAdded) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        } else if (id == R.id.sortDuration) {
            ((Mp3PlayerActivity) getActivity()).sortSongs();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Hides the show-all button, reloads every genre from MediaStore into a new list and attaches
     * a new adapter. The new list must be in place before loading because listAllGenres appends to
     * the field, and reusing the filtered list would mix old and new rows.
     */
    public void reset() {
        btnShowAllGenres.setVisibility(View.GONE);
        genresList = new ArrayList<>();
        genresList = listAllGenres();
        listAdapter = new GenresListAdapter(getActivity(), genresList);
        genresListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the body color and gradient flag that Mp3PlayerActivity stores, with the same
     * defaults. Color.parseColor throws IllegalArgumentException if the saved string is not a
     * valid color.
     */
    public void setTheme() {
        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String bodyColor = sp.getString("com.mp3player.sensormusicplayer.musicplayer.theme_color_body", getResources().getString(R.string.default_body_color));
        boolean enableGradient = sp.getBoolean("com.mp3player.sensormusicplayer.musicplayer.theme_color_enable_gradient_effect", true);
        if (enableGradient) {
            // The four gradient stops run top to bottom: the body color, Utilities.getBrightness
            // with factor 1.4, then with factor 1.10, and the body color again, so the top and
            // bottom edges match. setBackgroundDrawable is used below Jelly Bean because
            // View.setBackground only exists from API 16.
            GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.10), Color.parseColor(bodyColor)});

            // Set Default Gradient
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                layout.setBackgroundDrawable(mDrawable);
            else
                layout.setBackground(mDrawable);
        } else {
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }
    }
}
