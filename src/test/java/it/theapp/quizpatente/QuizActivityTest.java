/*
 * Exercises the 40-item true/false quiz screen: paging with the forward and back buttons, how a
 * recorded answer colours the two buttons, grading with the correct button, and the timeout. It
 * also checks what grading leaves behind: the ResultActivity intent, one row in the Storico table,
 * and the unlocked level that the main menu reads next. The helpers read a TextView's text, read a
 * view's solid background colour, and answer an item right or wrong by comparing the wanted truth
 * with the item's VERO/FALSO value.
 */
package it.theapp.quizpatente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

	private static String text(QuizActivity q, int id) {
		return ((TextView) q.findViewById(id)).getText().toString();
	}

	/**
	 * Assumes the background is a ColorDrawable; a drawable of any other kind makes the cast throw
	 * ClassCastException.
	 */
	private static int color(QuizActivity q, int id) {
		return ((ColorDrawable) q.findViewById(id).getBackground()).getColor();
	}

	/**
	 * Clicks VERO when the match with VERO equals right. For example, an item whose value is FALSO
	 * with right false gives false == false, which is true, so VERO is clicked, the wrong answer.
	 */
	private static void answer(QuizActivity q, int item, boolean right) {
		boolean vero = q.quiz.getQuesito(item).getOpzione().getValore().equals("VERO") == right;
		q.findViewById(vero ? R.id.buttonVero : R.id.buttonFalso).performClick();
	}

	@Test
	public void quizMovesRecordsAndGrades() {
		MainActivity main = App.main();
		QuizActivity q = App.quiz(main);
		Quesito first = q.quiz.getQuesito(0);
		assertEquals("1", text(q, R.id.textViewNumero));
		assertEquals(first.getBase().getAsserzione(), text(q, R.id.textViewBase));
		assertEquals(first.getOpzione().getAsserzione(), text(q, R.id.textViewOpzione));
		// The sign picture resource is named ic_ plus the image file name without .jpg. A zero id
		// would mean no such drawable, so that is checked before comparing the shown image.
		int image = q.getResources().getIdentifier("ic_" + first.getBase().getImg().replace(".jpg", ""), "drawable", q.getPackageName());
		assertNotEquals(0, image);
		assertEquals(image, shadowOf(((ImageView) q.findViewById(R.id.imageViewSegnale)).getDrawable()).getCreatedFromResId());
		// Back is disabled on the first item.
		assertFalse(q.findViewById(R.id.buttonIndietro).isEnabled());

		q.findViewById(R.id.buttonVero).performClick();
		assertEquals("VERO", first.getRisposta());
		q.findViewById(R.id.buttonAvanti).performClick();
		assertEquals("2", text(q, R.id.textViewNumero));
		// The new item starts with VERO grey, so the colour of the previous answer is not carried
		// over.
		assertEquals(Color.LTGRAY, color(q, R.id.buttonVero));
		q.findViewById(R.id.buttonFalso).performClick();
		assertEquals("FALSO", q.quiz.getQuesito(1).getRisposta());
		q.findViewById(R.id.buttonIndietro).performClick();
		// Going back restores the recorded answer's colour: VERO green and FALSO grey.
		assertEquals(Color.GREEN, color(q, R.id.buttonVero));
		assertEquals(Color.LTGRAY, color(q, R.id.buttonFalso));

		// All right but the second item; the last one is left unanswered at first.
		for (int i = 0; i < 39; i++) {
			answer(q, i, i != 1);
			q.findViewById(R.id.buttonAvanti).performClick();
		}
		assertEquals("40", text(q, R.id.textViewNumero));
		// Forward is disabled on the last item, and only there is the correct button checked as
		// visible.
		assertFalse(q.findViewById(R.id.buttonAvanti).isEnabled());
		Button correggi = (Button) q.findViewById(R.id.buttonCorreggi);
		assertEquals(View.VISIBLE, correggi.getVisibility());
		// Grading with an unanswered item shows a dialog and starts nothing.
		correggi.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Devi rispondere a tutte le domande!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(q).getNextStartedActivity());

		// Answering the 40th item right gives 39 of 40, since only index 1 was wrong.
		answer(q, 39, true);
		correggi.performClick();
		Intent result = shadowOf(q).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(39, result.getIntExtra(QuizActivity.EXTRA_RESULT, 0));
		// The whole quiz travels under the "quiz" key for the results screen, and the quiz
		// activity finishes.
		assertEquals(q.quiz, result.getSerializableExtra("quiz"));
		assertTrue(q.isFinishing());
		// The Storico row holds errors, right answers, level and the Sfida flag. One wrong and 39
		// right at level 1 give "1 39 1 N", and a count of 1 shows that one grading writes one
		// row.
		Cursor row = SQLiteDatabase.openDatabase(q.getDatabasePath("QuizDB").getPath(), null, SQLiteDatabase.OPEN_READONLY)
				.rawQuery("select N_errori, N_Esatte, Livello, Sfida from Storico", null);
		assertTrue(row.moveToFirst());
		assertEquals("1 39 1 N", row.getInt(0) + " " + row.getInt(1) + " " + row.getInt(2) + " " + row.getString(3));
		assertEquals(1, row.getCount());
		// 39 right at the unlocked level 1 opens level 2, for the next quiz too.
		MainActivity again = App.main();
		shadowOf(again).clickMenuItem(R.id.action_quiz);
		assertEquals(2, shadowOf(again).getNextStartedActivity().getIntExtra("it.theapp.quizpatente.LEVEL", 0));
	}

	@Test
	public void sameSeedGivesSameItemsAndUnlockedLevelOnlyRises() {
		// Both activities get the same seed, 42, and level 0, so their items must match one by
		// one.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
				.putExtra("it.theapp.quizpatente.SEED", 42L).putExtra("it.theapp.quizpatente.LEVEL", 0);
		QuizActivity a = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
		QuizActivity b = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
		for (int i = 0; i < 40; i++) {
			assertEquals(a.quiz.getQuesito(i).getOpzione().getAsserzione(), b.quiz.getQuesito(i).getOpzione().getAsserzione());
			answer(a, i, true);
			a.findViewById(R.id.buttonAvanti).performClick();
		}
		// Level 0 is not the unlocked level 1: a full score changes nothing.
		a.findViewById(R.id.buttonCorreggi).performClick();
		assertEquals(40, shadowOf(a).getNextStartedActivity().getIntExtra(QuizActivity.EXTRA_RESULT, 0));
		assertEquals(1, ((QuizPatenteApplication) a.getApplication()).getMaxLevel());
	}

	@Test
	public void timeOutGradesUnansweredQuiz() {
		QuizActivity q = App.quiz(App.main());
		// Moving the main looper's clock 29 minutes grades nothing yet. One more minute reaches
		// the limit: the countdown shows 00:00, and the quiz is graded with 0 right because
		// nothing was answered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
		assertNull(shadowOf(q).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("00:00", text(q, R.id.textViewCountdown));
		Intent result = shadowOf(q).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from a real score of 0.
		assertEquals(0, result.getIntExtra(QuizActivity.EXTRA_RESULT, -1));

		// A quiz left with back grades nothing when its time would have run out.
		MainActivity main = App.main();
		shadowOf(main).clickMenuItem(R.id.action_quiz);
		// The quiz is built from the intent queued by the menu click, so it carries the same seed
		// and level extras as a real start.
		ActivityController<QuizActivity> left = Robolectric.buildActivity(QuizActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		left.get().onBackPressed();
		// Back is followed by the rest of the lifecycle down to destroy. After that, no timer may
		// still start the results screen.
		left.pause().stop().destroy();
		// The idle has to run past the 30 minutes that graded the first quiz, or the null check
		// below would pass without proving anything.
		App.idleFor(31);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}
}
