/*
 * Fills each row of the test list from one map of strings, showing the test number, times taken
 * and errors in the last attempt with a singular or plural word. The row's icon, its accessibility
 * description and the error colour follow the "Aprovat" value. Row views are reused, with a
 * ViewHolder stored in each view's tag.
 */
package com.LorlaVio;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LlistaTestAdapter extends ArrayAdapter<HashMap<String, String>> {
	private final Activity context;
	/**
	 * The same list handed to the superclass; getView reads rows from it directly by position.
	 */
	private final ArrayList<HashMap<String, String>> names;

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public TextView numTestTextView;
		public TextView hechoVecesTextView;
		public TextView errsUltimTextView;

		public ImageView imageView;
	}

	public LlistaTestAdapter(final Activity context, final ArrayList<HashMap<String, String>> names) {
		super(context, R.layout.fila_llista_tests, names);
		this.context = context;
		this.names = names;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View rowView = convertView;
		// A new row is inflated only when there is no recycled view; its holder then goes into the
		// tag.
		if (rowView == null) {
			final LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.fila_llista_tests, parent, false);

			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.numTestTextView = (TextView) rowView.findViewById(R.id.test_num);
			viewHolder.hechoVecesTextView = (TextView) rowView.findViewById(R.id.hecho_veces);
			viewHolder.errsUltimTextView = (TextView) rowView.findViewById(R.id.errores);

			viewHolder.imageView = (ImageView) rowView.findViewById(R.id.icoResult);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();

		// Each map must contain ErrsUltimFetStr and Aprovat, since both values are dereferenced;
		// for example "1" gives "1 fallo" and "3" gives "3 fallos".
		String errsUltimFet = names.get(position).get("ErrsUltimFetStr");
		String strFallos = "fallos";
		if (errsUltimFet.equalsIgnoreCase("1")) strFallos = "fallo";

		holder.numTestTextView.setText(names.get(position).get("NumTestStr"));
		holder.hechoVecesTextView.setText(names.get(position).get("TotalFetsStr"));
		holder.errsUltimTextView.setText(names.get(position).get("ErrsUltimFetStr") + " " + strFallos);

		final String s = names.get(position).get("Aprovat");

		// A recycled row keeps its old image, description and colour, so every branch sets them.
		// An "Aprovat" value starting with neither "si" nor "no" gets a transparent icon and text
		// colour with alpha 0, which hides the count.
		if (s.startsWith("si")) {
			holder.imageView.setImageResource(R.drawable.cor);
			holder.imageView.setContentDescription(context.getResources().getText(R.string.Aprovat));
			// Pass shows green text, fail shows red text.
			holder.errsUltimTextView.setTextColor(Color.rgb(0, 120, 0));
		} else
			if (s.startsWith("no")) {
				holder.imageView.setImageResource(R.drawable.inc);
				holder.errsUltimTextView.setTextColor(Color.rgb(200, 0, 0));
				holder.imageView.setContentDescription(context.getResources().getText(R.string.Suspes));
			} else {
				holder.imageView.setImageResource(R.drawable.trans);
				holder.imageView.setContentDescription(null);
				holder.errsUltimTextView.setTextColor(Color.argb(0, 120, 0, 0));
			}

		return rowView;
	}

}
