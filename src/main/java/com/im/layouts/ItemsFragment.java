/*
 * Base for list pages. onCreateView inflates the shared list layout and sets an ArrayAdapter on
 * the two-line system row, whose getView lets the subclass fill both text views. It then sets the
 * empty view and this fragment as click listener, and loads the first rows. Subclasses supply
 * getItems and bind, and may override onItemClick.
 */
package com.im.layouts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.R;

import java.util.List;

/**
 * A page of the messages centre: the rows of its manager's list (a title and a line), read again
 * on refreshList.
 */
public abstract class ItemsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ArrayAdapter<Object> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        ListView listView = (ListView) v.findViewById(R.id.lv_list);
        TextView empty = (TextView) v.findViewById(R.id.tv_list_empty);
        empty.setText(R.string.items_empty);
        // ArrayAdapter puts the item's toString into text1; getView then calls bind after super so
        // the subclass text replaces it.
        mAdapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                bind(getItem(position), (TextView) row.findViewById(android.R.id.text1), (TextView) row.findViewById(android.R.id.text2));
                return row;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(this);
        // The rows are filled as soon as the view exists, before any manager notification arrives.
        refreshList();
        return v;
    }

    public void refreshList() {
        // Before onCreateView no adapter exists, so the call is ignored; the next onCreateView
        // loads the rows anyway.
        if (mAdapter == null) return;
        mAdapter.clear();
        // Rows are replaced wholesale from a fresh getItems, so row order is whatever the subclass
        // returns.
        mAdapter.addAll(getItems());
    }

    protected abstract List<?> getItems();

    protected abstract void bind(Object item, TextView title, TextView text);

    /**
     * The base does nothing on a click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
