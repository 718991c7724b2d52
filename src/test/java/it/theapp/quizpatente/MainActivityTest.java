/*
 * Drives the main screen under Robolectric with native graphics. It checks that the login button
 * is visible, saves a screenshot and prints the menu titles, then clicks each menu item and checks
 * which activity each one starts. Finally it recreates the activity to check that it still shows a
 * single content child.
 */
package it.theapp.quizpatente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode is what lets Screens.print draw real pixels into the PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Test
	public void startsWithMainFragmentAndItsMenu() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View login = activity.findViewById(R.id.authButton);
		assertNotNull(login);
		assertTrue(login.isShown());
		// The path is relative to the working directory, so a target folder must exist there, or
		// FileOutputStream throws and the test fails.
		Screens.print(activity, "target/main-screen.png");
		// A bare MenuBuilder lets the options menu be inflated without an action bar. The titles
		// are only printed, never asserted.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("MENU: " + menu.getItem(i).getTitle());
		}

		// getNextStartedActivity takes the oldest queued intent off the queue, so each click is
		// read back before the next click.
		shadowOf(activity).clickMenuItem(R.id.action_quiz);
		Intent quiz = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
		// On a fresh install the unlocked level is 1, and the quiz is started at that level with a
		// seed.
		assertEquals(1, quiz.getIntExtra("it.theapp.quizpatente.LEVEL", 0));
		assertTrue(quiz.hasExtra("it.theapp.quizpatente.SEED"));
		shadowOf(activity).clickMenuItem(R.id.action_school);
		assertEquals(SchoolActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_challenge);
		assertEquals(ChallengeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Recreated, it keeps the one fragment it had.
		MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		// A single child under the content frame shows that recreating did not add the fragment a
		// second time.
		assertEquals(1, ((ViewGroup) recreated.findViewById(android.R.id.content)).getChildCount());
		assertTrue(recreated.findViewById(R.id.authButton).isShown());
	}
}
