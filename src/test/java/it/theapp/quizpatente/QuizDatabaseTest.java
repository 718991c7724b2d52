/*
 * Tests DataBaseHelper2's history table and question draw against the app's database, plus the
 * QuizExample sample screen. The history test inserts results as errors, right answers, level and
 * a challenge flag, then reads back the level reached, play counts, pass counts and best score.
 * The draw test tries twenty seeds looking for one known option text. The sample test picks radio
 * answers by their label and follows the score text.
 */
package it.theapp.quizpatente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizDatabaseTest {

	@Test
	public void historyStatisticsCountPassedRuns() {
		DataBaseHelper2 db = new DataBaseHelper2(RuntimeEnvironment.getApplication());
		// With no history, the level reached is 1.
		assertEquals(1, db.getLastLevel());
		db.insertResult(5, 35, 1, 'N');
		// Five errors at level 1 leave the level at 1. With the rows below, runs with 4, 0 and 3
		// errors count as passed and runs with 5 and 10 do not, so the level-3 pass gives level 4.
		assertEquals(1, db.getLastLevel());
		db.insertResult(4, 36, 1, 'N');
		db.insertResult(10, 30, 2, 'N');
		db.insertResult(0, 40, 2, 'S');
		db.insertResult(3, 37, 3, 'N');
		assertEquals(4, db.getLastLevel());
		// Level 1 was played twice and passed once, by the 4-error run. The best at level 2 is the
		// 40 of the challenge run, and a level with no rows gives 0.
		assertEquals(2, db.getPlayedTimes(1));
		assertEquals(1, db.getOkTimes(1));
		assertEquals(40, db.getBestPoints(2));
		assertEquals(0, db.getPlayedTimes(5));
	}

	@Test
	public void quizzesDrawFromEveryRowOfTheTable() {
		DataBaseHelper2 db = new DataBaseHelper2(RuntimeEnvironment.getApplication());
		boolean lastRowDrawn = false;
		// Twenty seeds give twenty draws. The option text searched for is the one the test treats
		// as the table's last row, so the draw must be able to reach the end of the table.
		for (long seed = 0; seed < 20; seed++) {
			for (Quesito quesito : db.getQuiz_Questions(seed).getQuesiti()) {
				lastRowDrawn |= quesito.getOpzione().getAsserzione().equals("si deve suonare il clacson per avvisare i pedoni");
			}
		}
		assertTrue(lastRowDrawn);
	}

	/**
	 * Finds the radio button whose label equals the answer and clicks it, holding the pressed
	 * state only around the click, as during a real touch. An unknown label fails the test with
	 * that label as the message.
	 */
	private static void pick(QuizExample quiz, String answer) {
		RadioGroup group = (RadioGroup) quiz.findViewById(R.id.rdbGp1);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			if (button.getText().toString().equals(answer)) {
				button.setPressed(true);
				button.performClick();
				button.setPressed(false);
				return;
			}
		}
		throw new AssertionError(answer);
	}

	private static String text(QuizExample quiz, int id) {
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}

	@Test
	public void sampleQuizScoresPicks() {
		QuizExample quiz = Robolectric.setupActivity(QuizExample.class);
		assertEquals("Qual è il limite di velocità per le auto in autostrada?", text(quiz, R.id.TextViewGiocato));
		assertEquals(4, ((RadioGroup) quiz.findViewById(R.id.rdbGp1)).getChildCount());
		// The right answer scores 1/5. Changing it to a wrong one on the same question takes the
		// point back, to 0/5.
		pick(quiz, "130 km/h");
		assertEquals("Score: 1/5", text(quiz, R.id.tvScore));
		pick(quiz, "110 km/h");
		assertEquals("Score: 0/5", text(quiz, R.id.tvScore));

		quiz.findViewById(R.id.btnNext).performClick();
		assertEquals("Di che colore è il segnale di pericolo?", text(quiz, R.id.TextViewGiocato));
		pick(quiz, "Bordo rosso");
		assertEquals("Score: 1/5", text(quiz, R.id.tvScore));
		// The right answer at the position picked on the previous question.
		quiz.findViewById(R.id.btnNext).performClick();
		pick(quiz, "Patente");
		assertTrue(((RadioButton) ((RadioGroup) quiz.findViewById(R.id.rdbGp1)).getChildAt(0)).isChecked());
		// 2/5: one point from the second question and one from this one.
		assertEquals("Score: 2/5", text(quiz, R.id.tvScore));
		// Two more Next clicks reach the fifth question. Next there stays on the same question,
		// since it is the last of five.
		for (int i = 0; i < 2; i++) {
			quiz.findViewById(R.id.btnNext).performClick();
		}
		String fifth = text(quiz, R.id.TextViewGiocato);
		assertEquals("Che forma ha il segnale di STOP?", fifth);
		quiz.findViewById(R.id.btnNext).performClick();
		assertEquals(fifth, text(quiz, R.id.TextViewGiocato));

		// Opened again, the quiz scores from zero.
		quiz = Robolectric.setupActivity(QuizExample.class);
		pick(quiz, "130 km/h");
		assertEquals("Score: 1/5", text(quiz, R.id.tvScore));
	}
}
