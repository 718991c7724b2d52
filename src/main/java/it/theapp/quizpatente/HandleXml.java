/*
 * Fetches an XML list of driving schools over HTTP and turns each <sq> element into a ScuolaGuida.
 * fetchXML runs the connection and the parsing on a worker thread but joins it before returning,
 * so the caller is blocked until the download ends or fails. After that, getScuole holds the new
 * list and parsingError tells whether anything went wrong. parseXMLAndStoreIt fills a local list
 * and publishes it only once the whole document has been read.
 */
package it.theapp.quizpatente;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads the school list from a URL and parses its <sq> entries. fetchXML waits for the
 * download, which runs on its own thread, so parsingError and getScuole are ready when it returns.
 */
public class HandleXml {

	private final String urlString;
	/**
	 * Replaced rather than filled in place, so a list obtained from getScuole before a fetch keeps
	 * its old contents.
	 */
	private ArrayList<ScuolaGuida> scuole = new ArrayList<ScuolaGuida>();
	/**
	 * Set on any failure and never reset here, so after one failed fetch every later fetch also
	 * reads as failed.
	 */
	public boolean parsingError = false;

	public HandleXml(String url) {
		this.urlString = url;
	}

	public ArrayList<ScuolaGuida> getScuole() {
		return scuole;
	}

	public void fetchXML() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
					// Both timeouts are in milliseconds: up to 15 s to connect and 10 s for each
					// read before an exception ends the fetch.
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(15000);
					InputStream stream = conn.getInputStream();
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(stream, null);
					parseXMLAndStoreIt(parser);
					stream.close();
				} catch (Exception e) {
					Log.e("HandleXml", "download failed: " + e);
					parsingError = true;
				}
			}
		});
		thread.start();
		try {
			// After join returns, the worker's writes to scuole and parsingError are visible to
			// the caller.
			thread.join();
		} catch (InterruptedException e) {
			parsingError = true;
		}
	}

	private void parseXMLAndStoreIt(XmlPullParser parser) throws Exception {
		ArrayList<ScuolaGuida> parsed = new ArrayList<ScuolaGuida>();
		ScuolaGuida current = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				// Field tags are read only inside an open <sq>; fields outside one, and unknown
				// child tags, are skipped.
				if (name.equals("sq")) {
					current = new ScuolaGuida();
				} else if (current != null) {
					if (name.equals("idname")) {
						// nextText leaves the parser on the field's end tag, so the next() at the
						// bottom of the loop moves past it.
						current.setIdname(parser.nextText());
					} else if (name.equals("nome")) {
						current.setNome(parser.nextText());
					} else if (name.equals("comune")) {
						current.setComune(parser.nextText());
					} else if (name.equals("provincia")) {
						current.setProvincia(parser.nextText());
					} else if (name.equals("cap")) {
						current.setCap(parser.nextText());
					} else if (name.equals("tel")) {
						current.setTel(parser.nextText());
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && name.equals("sq") && current != null) {
				parsed.add(current);
				current = null;
			}
			eventType = parser.next();
		}
		// Reached only when the whole document parsed; an exception earlier leaves the previous
		// list in place.
		scuole = parsed;
	}
}
