/*
 * Start screen activity. It loads the highest unlocked level into the application before anything
 * else, hosts MainFragment in the content view, and routes the action-bar items to the quiz,
 * school and challenge screens.
 */
package it.theapp.quizpatente;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Random;

/**
 * The start screen: it loads the unlocked level and shows MainFragment, with the Facebook login.
 * Its menu opens the quiz, the driving schools and the challenges.
 */
public class MainActivity extends FragmentActivity {

	private MainFragment mainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((QuizPatenteApplication) getApplication()).loadMaxLevel();

		// The fragment is added only on a fresh start. After recreation the fragment manager has
		// already restored it, and adding another would stack two copies.
		if (savedInstanceState == null) {
			mainFragment = new MainFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commit();
		} else {
			mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_quiz:
			// The quiz is played at the highest unlocked level, with a new seed each time.
			Intent intent = new Intent(this, QuizActivity.class);
			// The level comes from the application object, which onCreate loaded before the menu
			// could be shown.
			intent.putExtra("it.theapp.quizpatente.LEVEL", ((QuizPatenteApplication) getApplication()).getMaxLevel());
			intent.putExtra("it.theapp.quizpatente.SEED", new Random().nextLong());
			startActivity(intent);
			return true;
		case R.id.action_school:
			startActivity(new Intent(this, SchoolActivity.class));
			return true;
		case R.id.action_challenge:
			startActivity(new Intent(this, ChallengeActivity.class));
			return true;
		default:
			// Items not listed here go to the superclass.
			return super.onOptionsItemSelected(item);
		}
	}
}
