/*
 * Adapts a list of scanned Barcode objects to list rows. getView reuses the recycled row when one
 * is passed in, and otherwise inflates barcode_list_item; it then fills that row's one text view
 * from the barcode at the given position. The adapter keeps the caller's list itself, not a copy,
 * so getCount and getView always read its current contents.
 */
package com.symetix.main.navitech.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symetix.main.navitech.R;
import com.symetix.neoapplib.barcode.Barcode;

import java.util.ArrayList;

/**
 * Rows of scanned badges: the person's name once the badge is synced and the server knows it, else
 * the raw code. Each row carries its position as the tag R.id.text_barcode.
 */
public class BarcodeListAdapter extends BaseAdapter {
    private ArrayList<Barcode> barcodes;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so items the caller adds later show once the list view is
     * refreshed.
     */
    public BarcodeListAdapter(Context context, ArrayList<Barcode> barcodes) {
        this.barcodes = barcodes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return barcodes.size();
    }

    @Override
    public Barcode getItem(int position) {
        return barcodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.barcode_list_item, parent, false);
        }
        Barcode barcode = barcodes.get(position);
        // Unsynced badges skip the JSON parse; for synced ones getFullName trims "name surname",
        // giving an empty string when both are missing.
        String name = barcode.getSynched() != 0 ? barcode.getDataInfo().getFullName() : "";
        // An empty name, whether unsynced or synced without name data, falls back to the raw code.
        String text = name.isEmpty() ? barcode.getBarcode() : name;
        ((TextView) view.findViewById(R.id.text_barcode)).setText(text);
        view.setTag(R.id.text_barcode, position);
        return view;
    }
}
