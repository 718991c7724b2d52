/*
 * Covers the login, invite, challenge and share flows against a fake Facebook graph and the app's
 * local challenge table. Each challenge scenario builds on the previous one: challengeFromMain
 * sends a challenge, receiveChallenge opens it on the opponent's side, finishChallenge plays it
 * and replies, and receiveReply delivers the reply. The fields annaQuiz, brunoQuiz, brunoPoints
 * and brunoTime carry results from one step to the next. Expected SFIDE rows are built as
 * pipe-joined strings by quizRow and read back by sfida, and dialog buttons are found by their
 * visible label.
 */
package it.theapp.quizpatente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.FacebookGraph;
import com.parse.ParseObject;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookFlowsTest {

	/**
	 * Extra key under which the picker returns the chosen friend's id and the quiz receives the
	 * opponent.
	 */
	private static final String CHALLENGER = "it.theapp.quizpatente.CHALLENGERID";
	/**
	 * Grows once per test, so ids such as "a1" and "a2" never repeat within the process.
	 */
	private static int run;
	private FacebookGraph graph;
	private String anna, bruno, carla;
	private Intent annaQuiz, brunoQuiz;
	/**
	 * Set by finishChallenge and later compared with the opponent score and time stored from the
	 * reply.
	 */
	private int brunoPoints;
	private String brunoTime;

	@Before
	public void graph() {
		// Parse keeps its data for the whole process, so each test has users of its own.
		run++;
		anna = "a" + run;
		bruno = "b" + run;
		carla = "c" + run;
		// Only carla has the false flag. loginShowsFriendsAndLogoutClearsThem expects her alone as
		// invitable, while both of anna's friends are listed.
		graph = FacebookGraph.setUp().user(anna, "Anna", true).user(bruno, "Bruno", true).user(carla, "Carla", false)
				.friends(anna, bruno).friends(anna, carla).deviceUser(anna);
	}

	private static ActivityController<MainActivity> main(String requestId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (requestId != null) {
			// The id goes into the request_ids query parameter of the launch data; null gives a
			// plain launch.
			intent.setData(Uri.parse("https://apps.example/?request_ids=" + requestId));
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	private static void clickLogin(Activity main) {
		main.findViewById(R.id.authButton).performClick();
		// The login's callbacks are posted, so the main looper is drained before the caller checks
		// anything.
		App.idle();
	}

	/** Presses a button of the dialog on top. */
	private static void press(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails at once if no dialog is up, rather than searching a closed window.
		assertTrue(dialog.isShowing());
		assertTrue(press(dialog.getWindow().getDecorView(), label));
		App.idle();
	}

	/**
	 * Depth-first over the view tree. The first Button whose text equals the label exactly is
	 * clicked, and true means one was found.
	 */
	private static boolean press(View view, String label) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (press(((ViewGroup) view).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first; returns the first ListView in the tree, or null when there is none.
	 */
	private static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = list(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/**
	 * Reads the first SFIDE row whose ID_MIO matches from the app's QuizDB file and joins its ten
	 * columns with '|'. A NULL column appends as the text "null", which is why expected rows end
	 * in "|null|null|null|null" until scores are stored.
	 */
	private static String sfida(String myId) {
		Cursor c = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("QuizDB").getPath(), null,
				SQLiteDatabase.OPEN_READONLY).rawQuery("select TIME, SEED, ID_AVVERSARIO, NOME_AVVERSARIO, ID_MIO, NOME_MIO,"
						+ " PUNTEGGIO_MIO, TEMPO_MIO, PUNTEGGIO_AVVERSARIO, TEMPO_AVVERSARIO from SFIDE where ID_MIO = ?", new String[] { myId });
		if (!c.moveToFirst()) {
			return null;
		}
		StringBuilder row = new StringBuilder(c.getString(0));
		for (int i = 1; i < c.getColumnCount(); i++) {
			row.append('|').append(c.getString(i));
		}
		return row.toString();
	}

	/**
	 * Expected first six columns: TIME and SEED from the quiz intent (0 when absent), then the
	 * opponent's id and name and one's own. For example, TIME 1000 and SEED 7 give
	 * "1000|7|b1|Bruno|a1|Anna".
	 */
	private static String quizRow(Intent quiz, String opponentId, String opponentName, String myId, String myName) {
		return quiz.getLongExtra("it.theapp.quizpatente.TIME", 0) + "|" + quiz.getLongExtra("it.theapp.quizpatente.SEED", 0)
				+ "|" + opponentId + "|" + opponentName + "|" + myId + "|" + myName;
	}

	private static QuizActivity answerAll(Intent intent) {
		QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
		// Answers all 40 questions, true on even indexes and false on odd ones, so the score
		// depends on the seeded questions; right counts it independently.
		for (int i = 0; i < 40; i++) {
			quiz.findViewById(i % 2 == 0 ? R.id.buttonVero : R.id.buttonFalso).performClick();
			quiz.findViewById(R.id.buttonAvanti).performClick();
		}
		return quiz;
	}

	private static int right(QuizActivity quiz) {
		int right = 0;
		for (Quesito quesito : quiz.quiz.getQuesiti()) {
			// A question counts when its getRisposta equals its option's value.
			right += quesito.getRisposta().equals(quesito.getOpzione().getValore()) ? 1 : 0;
		}
		return right;
	}

	@Test
	public void loginShowsFriendsAndLogoutClearsThem() {
		// Saved before the main screen exists, so the friends' levels read at login include it:
		// level 3 maps to bruno.
		ParseObject level = new ParseObject("GameLevel");
		level.put("fbId", bruno);
		level.put("maxLevel", 3);
		level.put("lastSavedTime", 1L);
		level.saveInBackground();
		MainActivity main = main(null).get();
		View invite = main.findViewById(R.id.inviteButton);
		View pick = main.findViewById(R.id.pickFriendsButton);
		assertEquals(View.INVISIBLE, invite.getVisibility());
		assertEquals(View.INVISIBLE, pick.getVisibility());

		clickLogin(main);
		QuizPatenteApplication app = (QuizPatenteApplication) main.getApplication();
		assertEquals(View.VISIBLE, invite.getVisibility());
		assertEquals(View.VISIBLE, pick.getVisibility());
		assertEquals("Esci", ((Button) main.findViewById(R.id.authButton)).getText().toString());
		assertEquals(anna, app.getCurrentFBUser().getId());
		assertEquals(2, app.getFriends().size());
		assertEquals(1, app.getInvitableFriends().size());
		assertEquals(carla, app.getInvitableFriends().get(0).optString("id"));
		assertEquals(Collections.singletonMap(3, bruno), app.getFriendsLevel());

		// The same button logs out on a second click, and the friend lists become null, not empty.
		clickLogin(main);
		assertEquals(View.INVISIBLE, invite.getVisibility());
		assertEquals(View.INVISIBLE, pick.getVisibility());
		assertNull(app.getCurrentFBUser());
		assertNull(app.getFriends());
		assertNull(app.getInvitableFriends());

		// Nobody on this device: the login fails and the buttons stay hidden.
		FacebookGraph.setUp();
		main = main(null).get();
		clickLogin(main);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.inviteButton).getVisibility());
		assertEquals("Accedi con Facebook", ((Button) main.findViewById(R.id.authButton)).getText().toString());
	}

	@Test
	public void inviteFriendsWithoutTheApp() {
		MainActivity main = main(null).get();
		clickLogin(main);
		main.findViewById(R.id.inviteButton).performClick();
		// Invia sends and Annulla cancels, and each outcome has its own toast.
		press("Invia");
		assertEquals("Richiesta inviata", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.inviteButton).performClick();
		press("Annulla");
		assertEquals("Richiesta annullata", ShadowToast.getTextOfLatestToast());
	}

	/** Anna picks Bruno on the main screen and sends him a challenge. */
	private void challengeFromMain() {
		ActivityController<MainActivity> controller = main(null);
		MainActivity main = controller.get();
		clickLogin(main);
		main.findViewById(R.id.pickFriendsButton).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(PickFriendsActivity.class.getName(), pick.getComponent().getClassName());
		// Delivers the picker's result directly: RESULT_FIRST_USER with bruno's id under
		// CHALLENGER, which is the shape PickFriendsActivity returns in
		// pickFriendReturnsChosenOne.
		shadowOf(main).receiveResult(pick, Activity.RESULT_FIRST_USER, new Intent().putExtra(CHALLENGER, bruno));
		press("Invia");
		annaQuiz = shadowOf(main).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), annaQuiz.getComponent().getClassName());
		assertTrue(annaQuiz.getBooleanExtra("it.theapp.quizpatente.SFIDA", false));
		assertEquals(anna, annaQuiz.getStringExtra("it.theapp.quizpatente.MYID"));
		assertEquals(bruno, annaQuiz.getStringExtra(CHALLENGER));
		// The row exists as soon as the challenge is sent, with both scores and both times still
		// NULL.
		assertEquals(quizRow(annaQuiz, bruno, "Bruno", anna, "Anna") + "|null|null|null|null", sfida(anna));
		// Logging out and destroying the screen lets the next step start with another device user.
		clickLogin(main);
		controller.pause().stop().destroy();
	}

	/** Bruno opens the app from Anna's request and plays the same quiz. */
	private void receiveChallenge() {
		challengeFromMain();
		graph.deviceUser(bruno);
		// The sent challenge is opened as request "1"; the reply in receiveReply is request "2".
		ActivityController<MainActivity> controller = main("1");
		MainActivity main = controller.get();
		clickLogin(main);
		brunoQuiz = shadowOf(main).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), brunoQuiz.getComponent().getClassName());
		// Both calls pass the same names, so this compares only TIME and SEED: the opponent gets
		// the very same quiz.
		assertEquals(quizRow(annaQuiz, anna, "Anna", bruno, "Bruno"), quizRow(brunoQuiz, anna, "Anna", bruno, "Bruno"));
		assertEquals(anna, brunoQuiz.getStringExtra(CHALLENGER));
		assertEquals(quizRow(brunoQuiz, anna, "Anna", bruno, "Bruno") + "|null|null|null|null", sfida(bruno));
		clickLogin(main);
		controller.pause().stop().destroy();
	}

	@Test
	public void challengeFriendPickedOnMainScreen() {
		challengeFromMain();
	}

	@Test
	public void receivedChallengeStartsSameQuizOnce() {
		receiveChallenge();
		// The request is gone: opening it again adds nothing.
		MainActivity again = main("1").get();
		clickLogin(again);
		// No new quiz is started for a request that was already handled.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void requestNotHandledStaysForLater() {
		challengeFromMain();
		graph.deviceUser(bruno);
		// Bruno leaves the screen before the request comes back.
		ActivityController<MainActivity> left = main("1");
		// The click goes out, but the screen is destroyed before idle runs its callbacks, so no
		// quiz may start from it.
		left.get().findViewById(R.id.authButton).performClick();
		left.pause().stop().destroy();
		App.idle();
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		// A request that can't be fetched is reported, and kept.
		main("99");
		App.idle();
		assertEquals("Error getting request info", ShadowToast.getTextOfLatestToast());
		MainActivity again = main("1").get();
		App.idle();
		// This launch has no login click; the request kept from before still starts the quiz once
		// the looper runs.
		assertEquals(QuizActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** Bruno finishes: the reply is cancelled once, then sent. */
	private void finishChallenge() {
		receiveChallenge();
		graph.deviceUser(bruno);
		// Bruno logs in on a plain launch before playing the quiz intent he received.
		clickLogin(main(null).get());
		QuizActivity quiz = answerAll(brunoQuiz);
		quiz.findViewById(R.id.buttonCorreggi).performClick();
		String time = ((TextView) quiz.findViewById(R.id.textViewCountdown)).getText().toString();
		// Correggi stores the player's score and the countdown text before the reply dialog is
		// answered, so they are in place even if sending is then cancelled.
		assertEquals(quizRow(brunoQuiz, anna, "Anna", bruno, "Bruno") + "|" + right(quiz) + "|" + time + "|null|null", sfida(bruno));
		press("Annulla");
		assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
		// A cancelled reply opens no results, and pressing Correggi again brings the dialog back.
		assertNull(shadowOf(quiz).getNextStartedActivity());
		quiz.findViewById(R.id.buttonCorreggi).performClick();
		press("Invia");
		Intent result = shadowOf(quiz).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(right(quiz), result.getIntExtra(QuizActivity.EXTRA_RESULT, -1));
		brunoPoints = right(quiz);
		brunoTime = time;
	}

	@Test
	public void finishedChallengeRepliesWithScore() {
		finishChallenge();
	}

	/** Anna opens the app from Bruno's reply, request 2. */
	private void receiveReply() {
		finishChallenge();
		// This click logs bruno out, so anna can log in on the same device.
		clickLogin(main(null).get());
		graph.deviceUser(anna);
		clickLogin(main("2").get());
		// Only the opponent's columns are filled on anna's row; her own score and time stay NULL.
		assertEquals(quizRow(annaQuiz, bruno, "Bruno", anna, "Anna") + "|null|null|" + brunoPoints + "|" + brunoTime, sfida(anna));
	}

	@Test
	public void replyStoresOpponentScore() {
		receiveReply();
	}

	@Test
	public void challengeHistoryColoursEachChallenge() {
		receiveReply();
		MainActivity main = main(null).get();
		shadowOf(main).clickMenuItem(R.id.action_challenge);
		ChallengeActivity history = App.next(main, ChallengeActivity.class);
		TableLayout table = (TableLayout) history.findViewById(R.id.tableLayout);
		assertEquals(View.VISIBLE, table.getVisibility());
		// With a history present, the button that offers a new challenge is hidden.
		assertEquals(View.GONE, history.findViewById(R.id.challengeFriendsButton).getVisibility());
		assertEquals(3, table.getChildCount());
		assertEquals("   DATA", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
		for (int i = 1; i < 3; i++) {
			TextView opponent = (TextView) ((TableRow) table.getChildAt(i)).getChildAt(1);
			// Expected colour of the opponent cell: grey in every row when bruno scored 0,
			// otherwise black in the row against Bruno and red in the other. With brunoPoints 12,
			// for example, the Bruno row must be black.
			int colour = opponent.getText().toString().trim().equals("Bruno") ? Color.BLACK : Color.RED;
			assertEquals(brunoPoints == 0 ? Color.GRAY : colour, opponent.getCurrentTextColor());
		}
	}

	@Test
	public void emptyHistoryOffersChallenge() {
		MainActivity main = main(null).get();
		clickLogin(main);
		shadowOf(main).clickMenuItem(R.id.action_challenge);
		ChallengeActivity history = App.next(main, ChallengeActivity.class);
		// A new user has no rows, so the empty-history text shows and offers the challenge button.
		assertEquals(View.VISIBLE, history.findViewById(R.id.textViewChallenge).getVisibility());
		history.findViewById(R.id.challengeFriendsButton).performClick();
		Intent pick = shadowOf(history).getNextStartedActivity();
		assertEquals(PickFriendsActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(history).receiveResult(pick, Activity.RESULT_FIRST_USER, new Intent().putExtra(CHALLENGER, bruno));
		press("Invia");
		Intent quiz = shadowOf(history).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
		assertTrue(quiz.getBooleanExtra("it.theapp.quizpatente.SFIDA", false));
		assertEquals(quizRow(quiz, bruno, "Bruno", anna, "Anna") + "|null|null|null|null", sfida(anna));
	}

	@Test
	public void shareScoreOnFacebook() {
		clickLogin(main(null).get());
		ResultActivity results = ResultActivityTest.results();
		// Uses the ResultActivityTest helpers to offer a share target with the Facebook package
		// name; item 0 of the submenu is then clicked.
		ResultActivityTest.install(results, "com.facebook.katana", "Facebook");
		android.view.SubMenu apps = ResultActivityTest.share(results);
		apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
		press("Invia");
		assertEquals("Post ok!", ShadowToast.getTextOfLatestToast());
		apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
		press("Annulla");
		assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickFriendReturnsChosenOne() {
		clickLogin(main(null).get());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickFriendsActivity.class);
		// With these parameters the picker lists only carla, the friend flagged false in the
		// graph.
		PickFriendsActivity.populateParameters(intent, anna, false, true);
		PickFriendsActivity picker = Robolectric.buildActivity(PickFriendsActivity.class, intent).setup().get();
		ListView list = list(picker.getWindow().getDecorView());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Carla", list.getAdapter().getItem(0));
		press(picker.getWindow().getDecorView(), "Vai");
		// Vai with nothing selected shows an alert instead of returning a result.
		assertEquals("Devi scegliere un amico!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		shadowOf(list).performItemClick(0);
		press(picker.getWindow().getDecorView(), "Vai");
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(picker).getResultCode());
		assertEquals(carla, shadowOf(picker).getResultIntent().getStringExtra(CHALLENGER));
		// The choice is also kept in the application's selected users.
		assertEquals(carla, ((QuizPatenteApplication) picker.getApplication()).getSelectedUsers().get(0).getId());

		// Started from the main screen, without parameters, it lists every friend.
		PickFriendsActivity all = Robolectric.buildActivity(PickFriendsActivity.class).setup().get();
		assertEquals(2, list(all.getWindow().getDecorView()).getAdapter().getCount());
	}
}
