/*
 * Checks how QuizPatenteApplication keeps the max level, coins and bombs in the Inventory shared
 * preferences and, for a logged-in user, in Parse. FacebookGraph supplies the users and the person
 * on the device. Each authButton click toggles between logging in and logging out, and the test
 * idles after each login, save or load before reading values.
 */
package it.theapp.quizpatente;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.facebook.FacebookGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizPatenteApplicationTest {

	@Test
	public void levelIsKeptInParseForTheLoggedInUser() {
		// setUp empties the static graph and the session first, so users from an earlier test do
		// not leak into this one.
		FacebookGraph graph = FacebookGraph.setUp().user("level-user", "Dario", true).deviceUser("level-user");
		MainActivity main = App.main();
		main.findViewById(R.id.authButton).performClick();
		App.idle();
		QuizPatenteApplication app = (QuizPatenteApplication) main.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("Inventory", 0);
		app.saveMaxLevel(4);
		App.idle();

		// Another device of the same user, with coins and bombs saved but no level: Parse is newer,
		// and its level is written locally.
		prefs.edit().clear().commit();
		// Clearing the prefs and then saving the inventory leaves coins and bombs stored with no
		// level, so loadMaxLevel has to take the level from Parse.
		app.saveInventory();
		app.loadMaxLevel();
		App.idle();
		assertEquals(4, app.getMaxLevel());
		assertEquals(4, prefs.getInt("maxLevel", 0));

		// A level reached while logged out is newer than Parse's, and is pushed there.
		main.findViewById(R.id.authButton).performClick();
		app.saveMaxLevel(6);
		main.findViewById(R.id.authButton).performClick();
		App.idle();
		assertEquals(6, app.getMaxLevel());
		prefs.edit().clear().commit();
		app.loadMaxLevel();
		App.idle();
		assertEquals(6, app.getMaxLevel());

		// Logged out, the local level counts.
		main.findViewById(R.id.authButton).performClick();
		// A lastSavedTime of 1 makes the local entry very old, yet while logged out it is still
		// the one used.
		prefs.edit().putInt("maxLevel", 2).putLong("lastSavedTime", 1).commit();
		app.loadMaxLevel();
		assertEquals(2, app.getMaxLevel());

		// A level saved by another account on this device is not this account's.
		prefs.edit().clear().commit();
		graph.user("other-user", "Elena", true).deviceUser("other-user");
		main.findViewById(R.id.authButton).performClick();
		App.idle();
		app.saveMaxLevel(5);
		main.findViewById(R.id.authButton).performClick();
		graph.deviceUser("level-user");
		main.findViewById(R.id.authButton).performClick();
		App.idle();
		// The other account's 5 was not mixed in: logging back in as the first user gives 6.
		assertEquals(6, app.getMaxLevel());
		main.findViewById(R.id.authButton).performClick();
	}

	@Test
	public void inventoryStartsNewUserAndKeepsSavedCounts() {
		QuizPatenteApplication app = (QuizPatenteApplication) org.robolectric.RuntimeEnvironment.getApplication();
		// A level saved first still leaves a new user's starting coins and bombs.
		app.saveMaxLevel(2);
		app.loadInventory();
		assertEquals(5, app.getBombs());
		assertEquals(100, app.getCoins());
		// After a save, loading replaces the changed value held in memory with the saved count, so
		// 0 bombs become 2 again.
		app.setBombs(2);
		app.setCoins(70);
		app.saveInventory();
		app.setBombs(0);
		app.loadInventory();
		assertEquals(2, app.getBombs());
		assertEquals(70, app.getCoins());
	}
}
