package it.theapp.quizpatente.application;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * RssFeedParserThread
 * 
 * Thread that parses an RSS feed and sends each item as a Bundle to the
 * given Handler. After a batch of items it suspends until restart() is called.
 * 
 **/
public class RssFeedParserThread extends Thread {

	private URL _feedUrl;
	private Handler _handler;
	private boolean _readable;
	private Bundle _bundle;
	
	private int _count 	= 0;
	/**
	 * _count is checked before it is incremented. The first pause comes after the 11th item
	 * (_count 0 to 10). _alt resets _count to 0 and the increment makes it 1, so each later batch
	 * is 10 items.
	 */
	private int _maxPost = 9;
	private boolean _suspended = false;

	/**
	 * RssFeedParserThread
	 * 
	 * constructor
	 **/
	public RssFeedParserThread(Handler mIncomingHandler, String feedUrl) {
		_handler 	= mIncomingHandler;
		try {
			_feedUrl = new URL(feedUrl);
		} catch (Exception e) {
			System.out.println("Exception: " + e.toString());
		}
	}

	/**
	 * run()
	 * 
	 * Override method of Thread
	 **/
	@Override
	public void run() {
		_readFeed();
	}

	/**
	 * _readFeed()
	 * 
	 * Read the url feed with a UrlConnection
	 **/
	private void _readFeed() {
		try {
			/* Using factory. */
			XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			URLConnection urlcon = _feedUrl.openConnection();
			urlcon.setDoInput(true);
			InputStream is = urlcon.getInputStream();

			parser.setInput(is, null);
			_parse(parser);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * _parse
	 * 
	 * this method do the parse of .xml
	 * 
	 * @param parser
	 **/
	private void _parse(XmlPullParser parser) {
		// _readable is reset so tags before the first "item" are ignored.
		_readable = false;
		int eventType = 0;

		try {
			eventType = parser.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				Log.v("XmlPullParser", "START_DOCUMENT");
				break;
			case XmlPullParser.START_TAG:
				_processStartTag(parser);
				break;
			case XmlPullParser.TEXT:
				_processTextTag(parser);
				break;
			case XmlPullParser.END_TAG:
				_processEndTag(parser);
				break;
			}
			try {
				eventType = parser.next();
			} catch (XmlPullParserException e) {
				// A broken feed: the parser can't move on, so parsing stops here.
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		// This class sends no end-of-document message; the handler only ever receives item
		// messages.
		Log.v("XmlPullParser", "END_DOCUMENT");
	}

	/**
	 * _processStartTag
	 * 
	 * method
	 * 
	 * @param parser
	 **/
	private void _processStartTag(XmlPullParser parser) {
		String name = parser.getName();

		if (name.equals("item")) {
			_readable = true; // toggle readable
			_bundle = new Bundle();
		}

		try {

			if (_readable) {
				if (name.equals("title")) {
					String title = parser.nextText();
					_bundle.putString("title", title);
				} else if (name.equals("link")) {
					String link = parser.nextText();
					_bundle.putString("link", link);
				} else if (name.equalsIgnoreCase("pubdate")) {
					String pubDate = parser.nextText();
					_bundle.putString("pubDate", pubDate);
				} else if (name.equalsIgnoreCase("enclosure")) {
					// The url comes from an attribute, so nextText() is not called and the parser
					// stays on the start tag. A missing attribute stores null.
					String enclosure = parser.getAttributeValue(null, "url");
					_bundle.putString("enclosure", enclosure);
				} else if (name.equalsIgnoreCase("dc:creator")) {
					String dc_creator = parser.nextText();
					_bundle.putString("dc_creator", dc_creator);
				} else if (name.equalsIgnoreCase("slash:comments")) {
					String slash_comments = parser.nextText();
					_bundle.putString("slash_comments", slash_comments);
				} else if (name.equalsIgnoreCase("wfw:commentRss")) {
					String wfw_comments = parser.nextText();
					_bundle.putString("wfw_comments", wfw_comments);
				}
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		debug("START_TAG", name);
	}

	/**
	 * _processTextTag
	 * 
	 * method
	 * 
	 * @param parser
	 **/
	private void _processTextTag(XmlPullParser parser) {
		String name = parser.getText();
		debug("TEXT_TAG", name);
	}

	/**
	 * _processEndTag()
	 * 
	 * @param parser
	 **/
	private void _processEndTag(XmlPullParser parser) {
		String name = parser.getName();

		if (name.equals("item")) {
			_readable = false;

			// The item is sent before any pause, so the handler already holds the item that
			// triggers the wait.
			Message msg = _handler.obtainMessage();
			msg.setData(_bundle);
			_handler.sendMessage(msg);
			
			// Controllo per la sospensione del thread
			if(_count > _maxPost) {
				_alt();
			}
			
			_count ++;
			
		}
		debug("END_TAG", name);
	}
	
	/**
	 * _sendMessage()
	 * 
	 * Send a message with the given data and code to the handler
	 **/
	private void _sendMessage(Bundle bundle, int what) {
		Message msg = _handler.obtainMessage();
		msg.setData(bundle);
		msg.what = what;
		_handler.sendMessage(msg);
	}

	/**
	 * debug()
	 * 
	 * Debug trial method
	 **/
	private void debug(String type, String value) {
	}
	
	/**
	 * _alt()
	 * 
	 * Reset the counter and suspend the thread until restart() is called
	 */
	private void _alt() {
		// The wait and the notify in restart() both lock this object. On interrupt, the exception
		// is printed and parsing goes on.
		synchronized (this) {
			try {
				this._count = 0;
				this._suspended = true;
				this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This only has an effect while the thread is suspended. A call made before _alt() runs is
	 * dropped.
	 */
	public synchronized void restart() {
		if (_suspended) {
			notify();
			_suspended = false;
		}
	}
	
	
}
