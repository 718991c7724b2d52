/*
 * Covers two small pieces. DisplayMessageActivity shows its message extra as the only content and
 * goes up to MainActivity from the home button. ToastAdListener toasts the name of each ad
 * callback and, for a failed load, a reason chosen by error code.
 */
package it.theapp.quizpatente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	@Test
	public void messageScreenShowsTextAndGoesUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayMessageActivity.class)
				.putExtra("com.example.myfirstapp.MESSAGE", "Ciao patente");
		DisplayMessageActivity activity = Robolectric.buildActivity(DisplayMessageActivity.class, intent).setup().get();
		assertEquals("Ciao patente", text(activity));
		// The action bar shows the up arrow, and the options menu holds a single item.
		assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		Menu menu = new MenuBuilder(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());

		// android.R.id.home is the up button; clicking it starts MainActivity and finishes this
		// screen.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/**
	 * The message is read as the first child of the content frame, so the screen must put its
	 * TextView there directly.
	 */
	private static String text(DisplayMessageActivity activity) {
		return ((TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void adListenerToastsEachCallback() {
		ToastAdListener listener = new ToastAdListener(RuntimeEnvironment.getApplication());
		listener.onAdLoaded();
		assertEquals("onAdLoaded()", ShadowToast.getTextOfLatestToast());
		listener.onAdOpened();
		assertEquals("onAdOpened()", ShadowToast.getTextOfLatestToast());
		listener.onAdClosed();
		assertEquals("onAdClosed()", ShadowToast.getTextOfLatestToast());
		listener.onAdLeftApplication();
		assertEquals("onAdLeftApplication()", ShadowToast.getTextOfLatestToast());
		// Each known error code maps to its reason. Any other code, here -1, gives an empty
		// reason, so the toast reads onAdFailedToLoad().
		int[] codes = { AdRequest.ERROR_CODE_INTERNAL_ERROR, AdRequest.ERROR_CODE_INVALID_REQUEST, AdRequest.ERROR_CODE_NETWORK_ERROR,
				AdRequest.ERROR_CODE_NO_FILL, -1 };
		String[] reasons = { "Internal error", "Invalid request", "Network Error", "No fill", "" };
		for (int i = 0; i < codes.length; i++) {
			listener.onAdFailedToLoad(codes[i]);
			assertEquals("onAdFailedToLoad(" + reasons[i] + ")", ShadowToast.getTextOfLatestToast());
		}
	}
}
