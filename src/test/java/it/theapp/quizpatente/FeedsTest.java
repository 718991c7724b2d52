/*
 * Runs the feed and map-point parser threads against a local HTTP server and checks what they post
 * to a main-looper Handler, then checks the news list rows. serve builds a 22-item RSS feed, a
 * truncated copy of it and a two-entry canili document, serves an image for every other path, and
 * counts the image requests. The tests start the threads, wait for their messages and drain the
 * main looper with App.idle so that queued messages reach handleMessage.
 */
package it.theapp.quizpatente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import it.theapp.quizpatente.adapter.ListItemAdapter;
import it.theapp.quizpatente.application.DoghouseXmlParser;
import it.theapp.quizpatente.application.RssFeedParserThread;
import it.theapp.quizpatente.model.Item;
import it.theapp.quizpatente.model.POI;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	private HttpServer server;
	private String base;
	/**
	 * Counts requests for .png paths. The server thread writes it, so it is atomic.
	 */
	private final AtomicInteger images = new AtomicInteger();
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles msg after handleMessage returns, so a copy is kept instead.
			Message copy = Message.obtain(msg);
			messages.add(copy);
		}
	};

	@Before
	public void serve() throws Exception {
		StringBuilder rss = new StringBuilder("<rss xmlns:dc=\"d\" xmlns:slash=\"s\" xmlns:wfw=\"w\"><channel><title>Notizie</title>");
		for (int i = 1; i <= 22; i++) {
			rss.append("<item><title>Notizia ").append(i).append("</title><link>http://news.example/").append(i)
					.append("</link><pubDate>Mon, 0").append(i % 10).append(" Jun 2014</pubDate><enclosure url=\"http://news.example/")
					.append(i).append(".png\"/><dc:creator>Redazione</dc:creator><slash:comments>").append(i)
					.append("</slash:comments><wfw:commentRss>http://news.example/").append(i).append("/feed</wfw:commentRss></item>");
		}
		String feed = rss.append("</channel></rss>").toString();
		// A download cut inside a tag.
		String broken = feed.substring(0, feed.indexOf("<link>") + 3);
		String canili = "<canili><canile><titolo>Canile Nord</titolo><sottotitolo>Aperto</sottotitolo><latitudine>45.5</latitudine>"
				+ "<longitudine>9.25</longitudine></canile><canile><titolo>Canile Sud</titolo><sottotitolo>Chiuso</sottotitolo>"
				+ "<latitudine>40.75</latitudine><longitudine>14.5</longitudine></canile></canili>";
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_stop.png"));
		// Port 0 lets the system choose a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// /rss, /broken and /canili get their XML; any other path gets the PNG bytes.
			byte[] body = path.equals("/rss") ? feed.getBytes("UTF-8") : path.equals("/broken") ? broken.getBytes("UTF-8")
					: path.equals("/canili") ? canili.getBytes("UTF-8") : png;
			if (path.endsWith(".png")) {
				images.incrementAndGet();
			}
			// /missing.png still gets a body, but with status 404.
			exchange.sendResponseHeaders(path.equals("/missing.png") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Polls for up to 10 s until count messages have arrived. The looper is drained only while the
	 * thread is waiting or has finished, and handleMessage then runs on the thread that calls
	 * await.
	 */
	private void await(int count, Thread thread) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (messages.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			if (thread.getState() == Thread.State.WAITING || thread.getState() == Thread.State.TERMINATED) {
				App.idle();
			}
		}
	}

	@Test
	public void rssThreadSendsItemsInBatches() throws Exception {
		RssFeedParserThread thread = new RssFeedParserThread(handler, base + "/rss");
		thread.start();
		// The thread is expected to post 11 messages before a restart, 10 more after the first
		// restart, and the last one after the second, and then to end.
		await(11, thread);
		// The pause and the extra drain show that no message arrives beyond the expected count.
		Thread.sleep(200);
		App.idle();
		assertEquals(11, messages.size());
		Bundle first = messages.get(0).getData();
		assertEquals("Notizia 1", first.getString("title"));
		assertEquals("http://news.example/1", first.getString("link"));
		assertEquals("Mon, 01 Jun 2014", first.getString("pubDate"));
		assertEquals("http://news.example/1.png", first.getString("enclosure"));
		assertEquals("Redazione", first.getString("dc_creator"));
		// Namespaced tags arrive under keys with an underscore for the colon, and wfw:commentRss
		// arrives as wfw_comments.
		assertEquals("1", first.getString("slash_comments"));
		assertEquals("http://news.example/1/feed", first.getString("wfw_comments"));

		thread.restart();
		await(21, thread);
		Thread.sleep(200);
		App.idle();
		assertEquals(21, messages.size());
		thread.restart();
		thread.join(10000);
		App.idle();
		assertEquals(22, messages.size());
	}

	@Test
	public void doghouseThreadSendsEachCanileThenEnd() throws Exception {
		DoghouseXmlParser thread = new DoghouseXmlParser(handler, base + "/canili");
		thread.start();
		thread.join(10000);
		App.idle();
		// Expected: one message with what 0 for each canile, then a final message with what 10.
		assertEquals(3, messages.size());
		Bundle nord = messages.get(0).getData();
		assertEquals(0, messages.get(0).what);
		assertEquals(10, messages.get(2).what);
		// POI takes the coordinates as strings and exposes them as doubles, 45.5 and 9.25 here.
		POI poi = new POI(nord.getString("titolo"), nord.getString("sottotitolo"), nord.getString("latitudine"), nord.getString("longitudine"));
		assertEquals("Canile Nord", poi.getTitolo());
		assertEquals("Aperto", poi.getSottotitolo());
		assertEquals(45.5, poi.getLatitudine(), 0);
		assertEquals(9.25, poi.getLongitudine(), 0);
		assertEquals("Canile Sud", messages.get(1).getData().getString("titolo"));
	}

	@Test
	public void brokenFeedOrNoServerEndsTheThreads() throws Exception {
		RssFeedParserThread rss = new RssFeedParserThread(handler, base + "/broken");
		rss.start();
		rss.join(5000);
		// A truncated document must end the thread within 5 s instead of leaving it running.
		assertFalse(rss.isAlive());
		DoghouseXmlParser doghouse = new DoghouseXmlParser(handler, base + "/broken");
		doghouse.start();
		doghouse.join(5000);
		assertFalse(doghouse.isAlive());
		// With the server stopped, the next connection fails.
		server.stop(0);
		doghouse = new DoghouseXmlParser(handler, base + "/canili");
		doghouse.start();
		doghouse.join(5000);
		App.idle();
		// The looper was not drained earlier, so the messages of all three runs are counted here:
		// two in all, both with what 10, and no item messages.
		assertEquals(2, messages.size());
		assertEquals(10, messages.get(0).what);
		assertEquals(10, messages.get(1).what);
	}

	@Test
	public void newsRowsShowTextsAndLoadThumbnails() throws Exception {
		List<Item> items = Arrays.asList(
				new Item("Nuovi quiz", "l1", "Lun", base + "/thumb.png", "Mario", "4", "http://news.example/1/feed"),
				new Item("Sportello chiuso", "l2", "Mar", base + "/img_daplus.png", "Lucia", "2", "0"),
				new Item("Senza immagine", "l3", "Mer", null, "Paolo", "0", "x"),
				new Item("Immagine persa", "l4", "Gio", base + "/missing.png", "Anna", "1", "x"));
		ListItemAdapter adapter = new ListItemAdapter(RuntimeEnvironment.getApplication(), items);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < items.size(); i++) {
			rows.add(adapter.getView(i, null, parent));
		}
		assertEquals("Nuovi quiz|Mario|Lun|Commenti: (4)", texts(rows.get(0)));
		// A comment feed of "0" shows [chiusi] in place of the comment count.
		assertEquals("Sportello chiuso|Lucia|Mar|Commenti: [chiusi]", texts(rows.get(1)));

		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the first row's thumbnail, draining the looper so the posted bitmap
		// gets set.
		while (!(image(rows.get(0)) instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			App.idle();
		}
		assertTrue(image(rows.get(0)) instanceof BitmapDrawable);
		Thread.sleep(200);
		App.idle();
		// Exactly two image requests reach the server, and no row but the first ends with a
		// bitmap.
		assertEquals(2, images.get());
		for (int i = 1; i < 4; i++) {
			assertFalse(image(rows.get(i)) instanceof BitmapDrawable);
		}
	}

	private static Object image(View row) {
		return ((ImageView) row.findViewById(R.id.list_image)).getDrawable();
	}

	private static String texts(View row) {
		// Title, author, date and comment texts, joined with '|'.
		return ((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.author)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.date)).getText() + "|" + ((TextView) row.findViewById(R.id.comment)).getText();
	}
}
