package it.theapp.quizpatente;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the text passed in the intent extra as one large TextView, with an Up button on the action
 * bar.
 */
public class DisplayMessageActivity extends Activity {
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Get the message from the intent
        String message = getIntent().getStringExtra("com.example.myfirstapp.MESSAGE");

        // Create the text view
        TextView textView = new TextView(this);
        textView.setTextSize(40);
        textView.setText(message);

        // Set the text view as the activity layout
        setContentView(textView);

        
        // getActionBar exists only from API 11 (Honeycomb), so older devices get no Up button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
       		getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
    }
    
    @TargetApi(11)
	private void setupActionBar() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
       		getActionBar().setDisplayHomeAsUpEnabled(true);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.display_message, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	// Goes to the parent activity declared for this activity. Returning true marks the
	    	// item as handled.
	    	NavUtils.navigateUpFromSameTask(this);
            return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

}
