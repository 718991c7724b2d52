/*
 * Robolectric helpers that drive the activities as a user would. Each screen is built through its
 * full lifecycle, and the next screen is built from the intent the previous one actually fired, so
 * its extras carry across.
 */
package it.theapp.quizpatente;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Test helper: moves through the app as a user does, screen after screen. */
final class App {

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The screen that the last action of this one opened. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the intent off the shadow's queue, so a second call sees the intent started after
		// it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The quiz as the main screen's menu starts it. */
	static QuizActivity quiz(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_quiz);
		return next(main, QuizActivity.class);
	}

	static void idle() {
		// Runs only the main-looper tasks that are already due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int minutes) {
		// Also moves the clock forward, so timers due within that many minutes fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}
}
