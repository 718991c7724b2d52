/*
 * Reads the bundled scuoleguida.xml asset when created, parses it into ScuolaGuida objects and
 * shows them in listViewXml through a plain ArrayAdapter. onCreate opens the stream and passes the
 * parser to parseXML, which collects the schools in a local list and hands it to printScuoleGuida.
 * That method both logs the entries and installs the adapter, so the list appears only after a
 * full parse. A read or parse error is printed and leaves the list with no adapter.
 */
package it.theapp.quizpatente;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlReader extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xmlreader);
		
		
		// Any exception from opening or parsing skips printScuoleGuida, so no adapter is set.
		try {
			final XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			InputStream inputStream =  getApplicationContext().getAssets().open("scuoleguida.xml");
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
			
			parseXML(parser);
			inputStream.close();
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * The list is created at START_DOCUMENT, and a school object starts at <sq>. It is appended to
	 * the list when the end tag sq closes, compared ignoring case.
	 */
	private void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException
	{
		// Kept local and passed on, not stored in a field; it is created at START_DOCUMENT, the
		// first event a freshly set parser reports.
		ArrayList<ScuolaGuida> scuole = null;
		int eventType = parser.getEventType();
		ScuolaGuida currentScuolaGuida = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT){
			
		   String name = null; 
		   
		   switch (eventType){
			case XmlPullParser.START_DOCUMENT:
				scuole = new ArrayList<ScuolaGuida>();
				break;
			case XmlPullParser.START_TAG:
				name = parser.getName(); 	 		 
				if (name.equals("sq")){
					currentScuolaGuida = new ScuolaGuida();
				} else if (currentScuolaGuida != null){
					// nextText reads the child's text and leaves the parser on that child's end
					// tag, so the END_TAG branch below never sees these children.
					if (name.equals("idname")){
					    currentScuolaGuida.setIdname(parser.nextText()); 
				    } else if (name.equals("nome")){
				        currentScuolaGuida.setNome(parser.nextText());						
				    }else if (name.equals("comune")){
				        currentScuolaGuida.setComune(parser.nextText());						
				    } else if (name.equals("provincia")){
				        currentScuolaGuida.setProvincia(parser.nextText());						
				    }else if (name.equals("cap")){
				        currentScuolaGuida.setCap(parser.nextText());						
				    }else if (name.equals("tel")){
				        currentScuolaGuida.setTel(parser.nextText());						
				    } 						
				}
				break;				
			case XmlPullParser.END_TAG:
				name = parser.getName(); 


				if (name.equalsIgnoreCase("sq") 
					&& currentScuolaGuida != null){
					scuole.add(currentScuolaGuida);
				} 
		   } 
		   eventType = parser.next();
		}
		
		printScuoleGuida(scuole);
	}

	// print scuole guida
	private void printScuoleGuida(ArrayList<ScuolaGuida> scuole) 
	{
	    // Declared outside the loop, so each log line holds every school read so far, not just the
	    // current one.
	    String content = "";
		Iterator<ScuolaGuida> iterator = scuole.iterator();

		while(iterator.hasNext())
		{
			ScuolaGuida currentScuolaGuida = iterator.next();
			content = content + "idname :" + currentScuolaGuida.getIdname() +"n";
			content = content + "nome :" + currentScuolaGuida.getNome() +"n";
			content = content + "comune :" + currentScuolaGuida.getComune() +"n";
			content = content + "provincia :" + currentScuolaGuida.getProvincia() +"n";
			content = content + "cap :" + currentScuolaGuida.getCap() +"n";
			content = content + "tel :" + currentScuolaGuida.getTel() +"n";
			Log.i("XMLREADER","content = " + content);
		}
		
		ListView listview = (ListView)findViewById(R.id.listViewXml);
		// ArrayAdapter shows each school's toString in text1 of the platform's activity_list_item
		// row.
		ArrayAdapter adapter = new ArrayAdapter<ScuolaGuida>(this, android.R.layout.activity_list_item, android.R.id.text1, scuole);
		listview.setAdapter(adapter);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
