/*
 * Runs a five-question multiple-choice quiz backed by a database. onCreate prepares the database,
 * copies every correct answer into corrAns, wires the radio group and the buttons, and then shows
 * the first question. displayQuestion loads question rowIndex and its four answers, rebuilds the
 * radio group with buttons whose ids are 0 to 3, and advances rowIndex. The Next button advances
 * questNo up to the fifth question, resets the per-question flags and closes the cursors before
 * the next display. The radio listener keeps the score, using flag and checked so that a question
 * can add a point and take it back.
 */
package it.theapp.quizpatente;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;

public class QuizExample extends Activity {
	
	private TextView quizQuestion;
	private RadioGroup radioGroup;
	private RadioButton radioButton;
	/**
	 * Database row of the next question to load. It starts at 1 and displayQuestion advances it
	 * after each load.
	 */
	private int rowIndex=1;
	/**
	 * Index into corrAns of the question on screen. The listener only scores while it is 0 to 4.
	 */
	private int questNo=0;
	int counter=1;
	/**
	 * Each quiz scores from zero.
	 */
	private int score = 0;
	/**
	 * checked is true while the current question holds a counted point, and flag is true while a
	 * point may still be added. Next resets both.
	 */
	private boolean checked=false;
	private boolean flag = true;
	String[] corrAns;
	String label;
	Cursor c1,c2,c3;
	DataBaseHelper2 db;
	private TextView tvScore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		System.out.println("Quiz creato");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quizexample);
		// Created here, once the activity has its context: the first start copies the database.
		db = new DataBaseHelper2(this);

		/** Setup the radio buttons */
		RadioGroup group1 = (RadioGroup) findViewById(R.id.rdbGp1);
		RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		
		try {
		
		db.createDataBase();
		
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		c3 = db.getCorrAns();
		
		tvScore = (TextView) findViewById(R.id.tvScore);
		
		
		// One slot per row of the correct-answer cursor. The listener indexes it by questNo up to
		// 4, so it needs at least five entries.
		corrAns = new String[c3.getCount()];
		
		for (int i = 0; i < c3.getCount(); i++) {

			corrAns[i] = c3.getString(0);
			c3.moveToNext();

		}
		c3.close();
		
		radioGroup = (RadioGroup) findViewById(R.id.rdbGp1);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					/** Called when a radio button has been checked */
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						

						// Scans the four buttons that displayQuestion adds.
						for (int i = 0; i < 4; i++) {
							RadioButton btn = (RadioButton) radioGroup.getChildAt(i);

							// isPressed keeps check changes that no touch made, such as clearCheck
							// from Next, from changing the score.
							if (btn.isPressed() && btn.isChecked() && questNo < 5) {
								Log.e("corrAns[questNo]", corrAns[questNo]);
								// Trace: a right answer takes score from 0 to 1 and sets flag
								// false and checked true. Switching to a wrong answer takes it
								// back to 0 and sets flag true, and choosing the right answer
								// again gives 1.
								if (corrAns[questNo].equals(btn.getText())
										&& flag) {
									score = score + 1;

									flag = false;
									checked = true;

								} else {
									if (checked) {
										score = score - 1;
										flag = true;
										checked = false;
									}

								}
							}

						}
						
						// The denominator 5 matches the five questions allowed by questNo < 5.
						tvScore.setText("Score: "+ Integer.toString(score)+"/5");

						Log.e("Score:", Integer.toString(score));

					}

				});
		quizQuestion = (TextView) findViewById(R.id.TextViewGiocato);

		displayQuestion();

		
		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(btnNext_Listener);

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(btnSave_Listener);

	}

		
	private void displayQuestion() {

		c1 = db.getQuiz_Content(rowIndex);
		// The post-increment fetches the answers for the same row as c1, then moves rowIndex on to
		// the next question.
		c2 = db.getAns(rowIndex++); // Fetch Answers From Database
		
	
		
		quizQuestion.setText(c1.getString(0));
		radioGroup.removeAllViews();

		// Exactly four buttons are created, each taking the current answer row's first column
		// before c2 advances, and their ids 0 to 3 match the listener's loop.
		for (int i = 0; i <= 3; i++) {
			radioButton = new RadioButton(this);
			radioButton.setText(c2.getString(0));
			radioButton.setId(i);
			c2.moveToNext();
			radioGroup.addView(radioButton);
		}

	}
	private View.OnClickListener btnNext_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			flag = true;
			checked = false;
			// After the fifth question questNo reaches 5. Further clicks then only bump the
			// counter and reset the flags, and the listener's bound stops any more scoring.
			questNo = questNo + 1;

			if (questNo < 5) {

				c1.moveToNext(); // Next question position
				// Both cursors are closed here because displayQuestion replaces them with new
				// ones.
				c1.close();
				c2.close();

				// the new buttons reuse ids 0 to 3: the group must forget the old checked id
				radioGroup.clearCheck();
				displayQuestion();
			}
							
		}
	};
	private View.OnClickListener btnSave_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			

							
		}
	};
	
	
}
