/*
 * Adapts a list of RssItem news entries to list rows for a BaseAdapter-backed list. Each call
 * reuses the recycled row or inflates news_list_item, then writes the title, the formatted
 * publication date and time, and the unread mark. The list is held in the public elements field,
 * which setElements replaces; getCount and getView read whichever list it holds at the time.
 */
package com.symetix.main.navitech.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symetix.main.navitech.R;
import com.symetix.main.navitech.activities.news.RssItem;

import java.util.ArrayList;
import java.util.List;

/**
 * News list rows: title, date and time of each item, with a mark on the unread ones.
 */
public class NewsListAdapter extends BaseAdapter {
    public List<RssItem> elements;
    private LayoutInflater inflater;

    public NewsListAdapter(Context context, ArrayList<RssItem> elements) {
        this.elements = elements;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; the list view shows the new items after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setElements(ArrayList<RssItem> elements) {
        this.elements = elements;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public RssItem getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id stays tied to a row only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.news_list_item, parent, false);
        }
        // The date and time cells use the shared RssItem formats, dd.MM.yyyy and HH:mm, in the
        // device's default zone; getPubDate must not be null.
        RssItem item = elements.get(position);
        ((TextView) view.findViewById(R.id.news_item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.news_item_date)).setText(RssItem.dateFormat.format(item.getPubDate()));
        ((TextView) view.findViewById(R.id.news_item_time)).setText(RssItem.timeFormat.format(item.getPubDate()));
        // INVISIBLE keeps the mark's space in the layout, so read and unread rows line up.
        view.findViewById(R.id.news_item_new).setVisibility(item.isNew() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
