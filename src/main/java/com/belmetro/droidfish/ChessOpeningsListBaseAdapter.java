/*
 * Feeds a ListView from the ChessOpeningsListResults list passed in, one row per element. The list
 * is kept by reference, so getCount and getItem follow any later changes made to it.
 */
package com.belmetro.droidfish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each result as a chess_openings_row_view row: its name, description and phone.
 */
public class ChessOpeningsListBaseAdapter extends BaseAdapter {
    private final ArrayList<ChessOpeningsListResults> results;
    private final LayoutInflater inflater;

    public ChessOpeningsListBaseAdapter(Context context, ArrayList<ChessOpeningsListResults> results) {
        this.results = results;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return results.size();
    }

    public Object getItem(int position) {
        return results.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes when elements before it are added or
        // removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and inflated only when none is given; all three texts are set
        // on every call, so a reused row keeps no stale text.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.chess_openings_row_view, parent, false);
        ChessOpeningsListResults result = results.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(result.getName());
        ((TextView) convertView.findViewById(R.id.cityState)).setText(result.getDescription());
        ((TextView) convertView.findViewById(R.id.phone)).setText(result.getPhone());
        return convertView;
    }
}
