/*
 * Tests the results screen reached after a quiz in which only the first item was answered, and
 * answered right, before the time ran out. It checks the score line and the 40 reviewed rows,
 * green for the right one and red for the others. It also checks sharing: the share submenu lists
 * only the installed apps that take the message, and choosing one starts its compose screen or the
 * messaging screen with the score, or shows a toast when no activity can take the intent.
 */
package it.theapp.quizpatente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

	/** The results of a quiz with only the first item answered, and answered right. */
	static ResultActivity results() {
		// Only item 1 is answered. The quiz is left to run out instead of being graded with the
		// correct button, which refuses quizzes with unanswered items.
		QuizActivity q = App.quiz(App.main());
		Quesito first = q.quiz.getQuesito(0);
		q.findViewById(first.getOpzione().getValore().equals("VERO") ? R.id.buttonVero : R.id.buttonFalso).performClick();
		App.idleFor(30);
		return App.next(q, ResultActivity.class);
	}

	static void install(ResultActivity activity, String packageName, String label) {
		// Registers a fake installed package whose fixed label becomes its title in the share
		// submenu.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	static SubMenu share(ResultActivity activity) {
		// The options menu is built on a bare MenuBuilder, and the share item is performed first,
		// which fills its submenu with apps.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		menu.performIdentifierAction(R.id.action_share, 0);
		return menu.findItem(R.id.action_share).getSubMenu();
	}

	@Test
	public void showsScoreAndReviewedItems() {
		ResultActivity activity = results();
		assertEquals("Risposte esatte: 1/40", ((TextView) activity.findViewById(R.id.textViewRisultato)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.listViewRisultato);
		assertEquals(40, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		TextView correzione = (TextView) first.findViewById(R.id.textViewCorrezione);
		// The text names the right answer whichever it is, since the items are drawn by seed.
		assertTrue(correzione.getText().toString().matches("La risposta corretta è (VERO|FALSO)"));
		assertEquals(Color.GREEN, ((ColorDrawable) correzione.getBackground()).getColor());
		// The second item was left unanswered and shows red.
		assertEquals(Color.RED, ((ColorDrawable) list.getAdapter().getView(1, null, list).findViewById(R.id.textViewCorrezione).getBackground()).getColor());
	}

	@Test
	public void sharesScoreThroughInstalledApps() {
		ResultActivity activity = results();
		install(activity, "com.google.android.gm", "Gmail");
		install(activity, "com.android.mms", "Messaggi");
		install(activity, "org.example.other", "Altro");
		SubMenu apps = share(activity);
		// Three packages are installed but the submenu holds two: only the mail and messaging
		// packages are kept.
		assertEquals(2, apps.size());

		// Items are found by title because their order is not asserted.
		apps.performIdentifierAction(apps.getItem(titles(apps).indexOf("Gmail")).getItemId(), 0);
		Intent gmail = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.gm.ComposeActivityGmail", gmail.getComponent().getClassName());
		assertEquals("Esame Patente concluso!", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The score in the text is 1, the single right answer.
		assertEquals("Ho appena finito ed ho fatto 1!", gmail.getStringExtra(Intent.EXTRA_TEXT));

		apps.performIdentifierAction(apps.getItem(titles(apps).indexOf("Messaggi")).getItemId(), 0);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// The messaging app gets the subject and text joined with a space in sms_body.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Esame Patente concluso! Ho appena finito ed ho fatto 1!", sms.getStringExtra("sms_body"));

		// Without an app that takes it, sending fails with a toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		apps.performIdentifierAction(apps.getItem(titles(apps).indexOf("Gmail")).getItemId(), 0);
		assertEquals("Invio email fallito, riprova più tardi!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Titles in menu order, used to find an item's position from its label.
	 */
	static java.util.List<String> titles(SubMenu menu) {
		java.util.List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}
}
