/*
 * Shows strings in spinner_rows rows as CheckedTextViews and ticks only the row whose position
 * equals the index given to the constructor.
 */
package com.brimeza.ivuelosp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.brimeza.ivuelosp.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {
    
  private ArrayList<String> items;
  /**
   * Set only in the constructor, so the ticked row stays fixed for the life of this adapter.
   */
  private int selected;
  private Context context;
    
  public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> items, int selected) {
    super(context, textViewResourceId, items);
    this.context = context;
    this.items = items;
    this.selected = selected;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    
    View v = convertView;
    
    // Inflates only when no view is offered for recycling; otherwise the given view is refilled.
    if (v == null) {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.spinner_rows, null);

    }

    CheckedTextView txt = (CheckedTextView) v.findViewById(R.id.spin_text);
    txt.setText(items.get(position));
    
    // Both branches are needed, because a recycled view may still carry the checked state of
    // another position.
    if (position == this.selected)
      txt.setChecked(true);
    else
      txt.setChecked(false);
    return v;
  }
}
