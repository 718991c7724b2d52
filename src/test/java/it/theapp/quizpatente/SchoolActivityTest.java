/*
 * Tests the driving-school list: a copy in app storage is read first, then the downloaded list,
 * then the bundled one when the server fails or there is no network. It also tests how the town
 * and postcode boxes filter the list, and how a tap stores the chosen school and returns to the
 * main screen. A last test checks the XmlReader screen's list of bundled names.
 */
package it.theapp.quizpatente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolActivityTest {

	/**
	 * One school in the XML shape the list reader takes: a scuole root holding one sq entry.
	 */
	private static final String ONE_SCHOOL = "<scuole><sq><idname>NA001</idname><nome>Autoscuola Vesuvio</nome>"
			+ "<comune>Napoli</comune><provincia>NA</provincia><cap>80132</cap><tel>081 5550107</tel></sq></scuole>";

	private static SchoolActivity schools() {
		MainActivity main = App.main();
		shadowOf(main).clickMenuItem(R.id.action_school);
		return App.next(main, SchoolActivity.class);
	}

	/**
	 * Each row is rendered as name|town|postcode, so assertions can compare plain strings.
	 */
	private static List<String> shown(SchoolActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listViewScuole);
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.TextViewListNome)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.TextViewListComune)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.TextViewListCap)).getText());
		}
		return rows;
	}

	private static void type(SchoolActivity activity, String comune, String cap) {
		((EditText) activity.findViewById(R.id.editTextComuneScuola)).setText(comune);
		((EditText) activity.findViewById(R.id.editTextCAPScuola)).setText(cap);
	}

	/**
	 * With no active network, the list falls back to the bundled six schools.
	 */
	private static void offline() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
	}

	@Test
	public void listsFiltersAndChoosesSchool() {
		offline();
		SchoolActivity activity = schools();
		List<String> all = shown(activity);
		assertEquals(6, all.size());
		assertEquals("Autoscuola Navigli|Milano|20143", all.get(0));

		// The filters: "m" leaves 3 rows and "MI" leaves 2, so case is ignored. "mi" with postcode
		// "2012" leaves only the Milano row with postcode 20121. Postcode "00" leaves 2, a town
		// matching no row leaves none, and empty boxes show all six again.
		type(activity, "m", "");
		assertEquals(3, shown(activity).size());
		type(activity, "MI", "");
		assertEquals(2, shown(activity).size());
		type(activity, "mi", "2012");
		assertEquals("[Autoscuola Duomo|Milano|20121]", shown(activity).toString());
		type(activity, "", "00");
		assertEquals(2, shown(activity).size());
		type(activity, "Milanooo", "");
		assertEquals(0, shown(activity).size());
		type(activity, "", "");
		assertEquals(6, shown(activity).size());

		type(activity, "ro", "");
		ListView list = (ListView) activity.findViewById(R.id.listViewScuole);
		// After the "ro" filter, position 1 is the school with id RM002. Clicking it saves its id
		// and name in the ScuolaGuida prefs, shows a toast, starts MainActivity and finishes the
		// list.
		shadowOf(list).performItemClick(1);
		SharedPreferences prefs = activity.getSharedPreferences("ScuolaGuida", 0);
		assertEquals("RM002", prefs.getString("idScuola", null));
		assertEquals("Autoscuola Trastevere", prefs.getString("nomeScuola", null));
		assertEquals("Scelta scuola guida Autoscuola Trastevere", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storageCopyComesFirst() throws Exception {
		// A scuoleguida.xml file in the app's files directory is read before any other source.
		File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scuoleguida.xml");
		try (OutputStream out = new FileOutputStream(copy)) {
			out.write(ONE_SCHOOL.getBytes("UTF-8"));
		}
		assertEquals("[Autoscuola Vesuvio|Napoli|80132]", shown(schools()).toString());

		// A broken copy gives way to the bundled list.
		try (OutputStream out = new FileOutputStream(copy)) {
			// The first 60 characters cut the XML off mid-element, so parsing fails and the
			// bundled list is used. Going offline keeps the download from supplying the list
			// instead.
			out.write(ONE_SCHOOL.substring(0, 60).getBytes("UTF-8"));
		}
		offline();
		assertEquals(6, shown(schools()).size());
	}

	@Test
	public void downloadedListShowsAndBundledOneWhenServerIsDown() throws Exception {
		// A local server on a free port serves the XML. Set as the HTTP proxy, it receives the
		// activity's http request whatever host the URL names, as long as the path is
		// /lista/scuoleguida.xml.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/lista/scuoleguida.xml", exchange -> {
			byte[] body = ONE_SCHOOL.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			assertEquals("[Autoscuola Vesuvio|Napoli|80132]", shown(schools()).toString());
			server.stop(0);
			// With the server stopped the download fails, and the bundled six schools show again.
			assertEquals(6, shown(schools()).size());
		} finally {
			// The proxy properties are JVM-wide, so they are cleared even when an assertion fails,
			// keeping later tests off the dead proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Test
	public void xmlReaderShowsBundledNames() {
		XmlReader reader = Robolectric.setupActivity(XmlReader.class);
		ListView list = (ListView) reader.findViewById(R.id.listViewXml);
		// XmlReader lists four names from its bundled file, and the first row matches the first
		// school of the bundled list.
		assertEquals(4, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		assertEquals("Autoscuola Navigli", row.getText().toString());
	}
}
