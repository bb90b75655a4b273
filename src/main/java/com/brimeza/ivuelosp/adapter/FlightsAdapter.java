/*
 * Binds Flight objects to rows of the flights_rows layout and fills six text fields per row. Each
 * inflated row keeps a ViewHolder in its tag, so a recycled row skips the findViewById lookups. A
 * null entry shows a "getting flight" placeholder and clears every other field.
 */
package com.brimeza.ivuelosp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.object.Flight;

import java.util.ArrayList;
import java.util.Locale;

public class FlightsAdapter extends ArrayAdapter<Flight> {

	/**
	 * The same list object handed to the superclass; getView reads rows from it directly by
	 * position.
	 */
	private ArrayList<Flight> items;

	public FlightsAdapter(Context context, int textViewResourceId, ArrayList<Flight> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A row is reused only when its tag is a ViewHolder; any other view, or none, causes a
		// fresh inflate whose six TextViews are cached in the tag.
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
			holder = (ViewHolder) convertView.getTag();
		else {
			convertView = View.inflate(getContext(), R.layout.flights_rows, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.row_time);
			holder.flycode = (TextView) convertView.findViewById(R.id.row_flycode);
			holder.destination = (TextView) convertView.findViewById(R.id.row_Destination);
			holder.company = (TextView) convertView.findViewById(R.id.row_Company);
			holder.link = (TextView) convertView.findViewById(R.id.row_link);
			holder.ter = (TextView) convertView.findViewById(R.id.row_terminal);

			convertView.setTag(holder);
		}

		Flight flight = items.get(position);
		if (flight != null) {
			// Terminal text containing a "t" in any case, such as "T4" or "t1", is shown as is.
			// Other non-empty text gets a prefix, so "4" shows as "T4", and an empty terminal
			// stays blank. getTerminal must not return null here.
			if (flight.getTerminal().toLowerCase(Locale.getDefault()).contains("t"))
				holder.ter.setText(flight.getTerminal());
			else {
				if (!flight.getTerminal().equals(""))
					holder.ter.setText("T" + flight.getTerminal());
				else
					holder.ter.setText("");
			}
			holder.time.setText(flight.getTime());
			holder.flycode.setText(flight.getFlycode());
			holder.destination.setText(flight.getCity());

			String com = flight.getCompany();
			// Company names longer than 30 characters are cut to their first 30, so a 35-character
			// name loses its last 5.
			if (com.length() > 30)
				com = com.substring(0, 30);

			holder.company.setText(com);
			holder.link.setText(flight.getLink());

		} else {
			// Every field is reset so that a recycled row keeps no text from the flight it showed
			// before.
			holder.destination.setText(getContext().getString(R.string.gettingFlight));
			holder.company.setText("");
			holder.time.setText("");
			holder.flycode.setText("");
			holder.ter.setText("");
			holder.link.setText("");
		}

		return convertView;
	}

	private class ViewHolder {
		TextView time = null;
		TextView flycode = null;
		TextView destination = null;
		TextView company = null;
		TextView link = null;
		TextView ter = null;
	}
}
