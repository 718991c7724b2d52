/*
 * Result screen, opened with the number of right answers and the serialized Quiz as extras. It
 * writes the score line, lists every question through QuizAdapter, and passes the score to the
 * share provider when the menu is built.
 */
package it.theapp.quizpatente;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the score of a finished quiz and reviews every item. Its share item offers the score to the
 * apps of AppPickActionProvider.
 */
public class ResultActivity extends Activity {

	/**
	 * Kept from onCreate because the menu is built later and needs the score for the provider.
	 */
	private int risposteOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		Intent intent = getIntent();
		risposteOK = intent.getIntExtra(QuizActivity.EXTRA_RESULT, 0);
		Quiz quiz = (Quiz) intent.getSerializableExtra("quiz");

		TextView risultato = (TextView) findViewById(R.id.textViewRisultato);
		// If quiz.getCount() is 40 and 35 answers were right, the line reads "Risposte esatte:
		// 35/40".
		risultato.setText("Risposte esatte: " + risposteOK + "/" + quiz.getCount());

		ListView listView = (ListView) findViewById(R.id.listViewRisultato);
		// The question array is copied into a new ArrayList, because the adapter takes a list.
		listView.setAdapter(new QuizAdapter(this, new ArrayList<Quesito>(Arrays.asList(quiz.getQuesiti()))));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.result, menu);
		// The provider's clicks cast its context to an Activity, so it is created with this one.
		AppPickActionProvider provider = new AppPickActionProvider(this);
		provider.setRisposteOK(risposteOK);
		menu.findItem(R.id.action_share).setActionProvider(provider);
		return true;
	}
}
