/*
 * Binds a list of Quesito objects to list rows. Each row shows a road-sign image, the question
 * with the option's statement, and a correction line coloured by whether the recorded answer
 * matches the option's value. getView reuses recycled rows through a holder stored in the view's
 * tag, so the three view lookups run only when a row is first inflated. The image is resolved at
 * runtime by turning the base's image file name into a drawable resource id.
 */
package it.theapp.quizpatente;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class QuizAdapter extends ArrayAdapter {

	

	private final Activity activity;
	private final ArrayList<Quesito> quesiti;

    public QuizAdapter(Activity activity, ArrayList<Quesito> objects) {
        // getView is overridden and inflates list_quiz itself, so the layout given to the
        // superclass is not used for rows.
        super(activity, R.layout.activity_school, objects);
        this.activity = activity;
    	// getView reads rows from this list by position, so it must be the same list whose size
    	// the superclass reports.
    	this.quesiti = objects;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		  // check if convertView can be reused
		  if (rowView == null) {
		   // no convertView, so inflate a new one
		   rowView = activity.getLayoutInflater().inflate(R.layout.list_quiz, null);
		   // can use static cos using nested class
		   // called the ViewHolder pattern
		   QuesitoStockView sv = new QuesitoStockView();
		   sv.segnale = (ImageView) rowView.findViewById(R.id.icon);
		   sv.domanda = (TextView) rowView.findViewById(R.id.QuizFirstLine);
		   sv.correzione = (TextView) rowView.findViewById(R.id.textViewCorrezione);
		   // set as tag
		   rowView.setTag(sv);
		  }
		  // just get the ViewHolder from the tag
		  QuesitoStockView sv = (QuesitoStockView) rowView.getTag();
		  
		  Quesito quesito = quesiti.get(position);
		  
		  
		  String img = quesito.getBase().getImg();
		  System.out.println("Img =" + img);
					
			// For example, "stop.jpg" becomes "ic_stop". The prefix is added first, then every
			// ".jpg" is removed, which gives the form that drawable resource names take here.
			img = "ic_" + img;
			img = img.replace(".jpg","");
			
			System.out.println("Img2 =" + img);
	  
	   Resources res = activity.getLayoutInflater().getContext().getResources();
	   // getIdentifier looks the drawable up by name and returns 0 when no drawable has that name.
	   int resId = res.getIdentifier(img,"drawable", activity.getLayoutInflater().getContext().getPackageName());

	   sv.segnale.setImageResource(resId);
	   Log.i("QuizAdapter", "domanda=" + quesito.getBase().getAsserzione());
	   Log.i("QuizAdapter", "risposta=" + quesito.getOpzione().getAsserzione());
	   sv.domanda.setText(quesito.getBase().getAsserzione() +"\n" + quesito.getOpzione().getAsserzione());
	   sv.correzione.setText("La risposta corretta è "+quesito.getOpzione().getValore());
	   // Both branches set a colour, so a recycled row never keeps the previous row's colour.
	   if (quesito.getRisposta().equals(quesito.getOpzione().getValore()))
	     sv.correzione.setBackgroundColor(Color.GREEN);
	   else sv.correzione.setBackgroundColor(Color.RED);
	   
	   

	  return rowView;
	}

	/**
	 * Holder that caches a row's three child views; getView stores it as the row's tag.
	 */
	protected static class QuesitoStockView {
		  protected ImageView segnale;
		  protected TextView domanda;
		  protected TextView correzione;
		 }	
}
