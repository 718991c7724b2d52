package it.theapp.quizpatente.application;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * DoghouseXmlParser
 * 
 * Thread that parses the doghouse xml feed and sends each "canile" entry
 * as a Bundle to the given Handler, followed by an end message (what = 10).
 * 
 **/
public class DoghouseXmlParser extends Thread {

	private URL _feedUrl;
	private Handler _handler;
	private boolean _readable;
	private Bundle _bundle;

	/**
	 * DoghouseXmlParser
	 * 
	 * constructor
	 **/
	public DoghouseXmlParser(Handler mIncomingHandler, String feedUrl) {
		// If feedUrl is malformed, the exception is only printed and _feedUrl stays null.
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
		// Only IOException and XmlPullParserException are caught. When one is caught before _parse
		// runs, the end message is sent from here.
		try {
			/* Using factory. */
			XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = pullParserFactory.newPullParser();
			URLConnection urlcon = _feedUrl.openConnection();
			InputStream is = urlcon.getInputStream();

			parser.setInput(is, null);
			_parse(parser);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			_sendEndMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			_sendEndMessage();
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
		int eventType = 0;
		
		try {
			eventType = parser.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType) {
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
		// The end message has what = 10. Entry messages keep the what of obtainMessage(), which is
		// 0, so the receiver can tell them apart by what.
		_sendEndMessage();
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

		// Each "canile" start tag begins a new Bundle. Fields before the first such tag are
		// ignored because _readable is still false.
		if (name.equals("canile")) {
			_readable = true; // toggle readable
			_bundle = new Bundle();
		}

		try {

			if (_readable) {
				// nextText() reads up to the field's matching end tag, so _processEndTag never
				// sees these fields. Only "canile" end tags reach it there.
				if (name.equals("titolo")) {
					String titolo = parser.nextText();
					_bundle.putString("titolo", titolo);
				} else if (name.equals("sottotitolo")) {
					String sottotitolo = parser.nextText();
					_bundle.putString("sottotitolo", sottotitolo);
				} else if (name.equalsIgnoreCase("latitudine")) {
					String latitudine = parser.nextText();
					_bundle.putString("latitudine", latitudine);
				} else if (name.equalsIgnoreCase("longitudine")) {
					String longitudine = parser.nextText();
					_bundle.putString("longitudine", longitudine);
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

		if (name.equals("canile")) {
			_readable = false;

			// The message is sent from this worker thread; the Handler delivers it on its own
			// looper's thread.
			Message msg = _handler.obtainMessage();
			msg.setData(_bundle);
			_handler.sendMessage(msg);

		}
		debug("END_TAG", name);
	}

	/**
	 * _sendEndMessage()
	 * 
	 * Send the end-of-document message to the handler
	 **/
	private void _sendEndMessage() {
		Message msg = _handler.obtainMessage();
		msg.what = 10;
		_handler.sendMessage(msg);
	}

	/**
	 * debug()
	 * 
	 * Debug trial method
	 **/
	private void debug(String type, String value) {
	}
}
