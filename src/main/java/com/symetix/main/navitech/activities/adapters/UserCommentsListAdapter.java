/*
 * Adapts a list of Comment objects to rows of user_comment_item. Each row reuses the recycled view
 * or inflates a new one, then sets the text and tags the row with its index. With the list from
 * Barcode.getComments, there is exactly one row.
 */
package com.symetix.main.navitech.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symetix.main.navitech.R;
import com.symetix.neoapplib.barcode.Comment;

import java.util.List;

/**
 * Rows of a badge's comments, each showing the comment text and carrying its index as the tag
 * R.id.llComments.
 */
public class UserCommentsListAdapter extends BaseAdapter {
    private List<Comment> comments;
    private LayoutInflater inflater;

    public UserCommentsListAdapter(Context context, List<Comment> comments) {
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The index is also the id, so ids shift if comments are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.user_comment_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.user_comment_text)).setText(comments.get(position).getComment());
        // The id R.id.llComments is only used as the tag key; click handlers read the index back
        // with the same key.
        view.setTag(R.id.llComments, position);
        return view;
    }
}
