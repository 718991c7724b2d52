/*
 * Turns a list of ScuolaGuida into list_detail rows showing name, comune and cap, and reuses
 * recycled rows through a holder kept in each row's tag.
 */
package it.theapp.quizpatente;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SchoolAdapter extends ArrayAdapter
{
	private final Activity activity;
	private final ArrayList<ScuolaGuida> scuole;
	
	/**
	 * The same list passed to super is kept for getView to read by position; getView inflates its
	 * rows itself, so the layout id given to super is not used for them.
	 */
	public SchoolAdapter(Activity act, ArrayList<ScuolaGuida> objects) 
	{
		super(act, R.layout.activity_school, objects);
		this.activity = act;
		this.scuole = objects;
	}
	
	//static stock view
	protected static class SchoolStockView
	{
		protected TextView nome, comune, cap;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		SchoolStockView sv;
		View rowView = convertView;
		// A null convertView means there is no row to recycle: one is inflated and its three
		// TextViews are cached in the tag. Otherwise the cached holder is reused and no lookups
		// are repeated.
		if (rowView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_detail, null);
			
			sv = new SchoolStockView();
			sv.nome = (TextView) rowView.findViewById(R.id.TextViewListNome);
			sv.comune = (TextView) rowView.findViewById(R.id.TextViewListComune);
			sv.cap = (TextView) rowView.findViewById(R.id.TextViewListCap);
			
			rowView.setTag(sv);
		}
		else
		{
			sv = (SchoolStockView) rowView.getTag();
		}
		
		ScuolaGuida scuola = scuole.get(position);
		
		sv.nome.setText(scuola.getNome());
		sv.comune.setText(scuola.getComune());
		sv.cap.setText(scuola.getCap());
		
		return rowView;
	}
	
}
