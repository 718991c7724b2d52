/*
 * Builds the list of driving schools shown on screen and saves the one the user taps. onCreate
 * first waits for the application's download flag to clear. It then fills scuole from a copy in
 * app storage, or else, when a network is connected, through HandleXml, or else from a bundled
 * asset. Two text watchers rebuild array_sort from scuole by case-insensitive prefix match on
 * comune and cap, and put a new SchoolAdapter on the list. A tap writes the school's idname and
 * name to the "ScuolaGuida" preferences and returns to MainActivity.
 */
package it.theapp.quizpatente;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SchoolActivity extends Activity {
	
	/**
	 * Set by parseXML or loadFromInternet, and read by the initial adapter and by both filters.
	 */
	ArrayList<ScuolaGuida> scuole = null;
	SchoolAdapter sAdapter = null;
	
	/**
	 * Shared by both watchers: it is cleared and refilled on each keystroke, so an adapter built
	 * from it always shows the latest filter.
	 */
	private ArrayList<ScuolaGuida> array_sort= new ArrayList<ScuolaGuida>();
    
	int textlengthNome=0;
	/**
	 * Lengths of the comune and cap fields, refreshed at the start of every text change and used
	 * as prefix lengths in the match.
	 */
	int textlengthComune=0;
	int textlengthCap=0;
	
	/**
	 * Joined with urlFile in loadFromInternet to form the download address.
	 */
	private String urlBase = "http://driving-schools.example/lista/";
	private String urlFile = "scuoleguida.xml";

	private HandleXml handleXml;
	private QuizPatenteApplication application;
	
	/**
	 * Becomes true once a source has filled scuole, and decides whether later sources are tried.
	 */
	private boolean loadOK = false;

	private String location;
	private String country;
	private String temperature;
	private String humidity;
	private String pressure;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		
		application = (QuizPatenteApplication)getApplication();
		

		// Exceptions from the asset parse, or from closing the stored file, end up in the catches
		// below, which only log them; the list widgets are still wired up afterwards.
		try {
			// wait until the application has finished downloading
			while (application.isDownloading())
				;
			
			final XmlPullParserFactory pullParserFactory;
			InputStream inputStream = null;
			// One parser serves both the stored file and the asset, because setInput resets its
			// state for each new stream.
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			
			// carico da file fs
			File fileIn = new File(getFilesDir(),"scuoleguida.xml");
			// A copy in app storage takes precedence over the bundled asset, which is read only
			// while loadOK is still false. A copy that can't be read or parsed leaves loadOK false.
			if (fileIn.exists())
			{
				Log.i("SchoolActivity", "CARICO file da file");
				try {
					inputStream = new FileInputStream(fileIn);
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(inputStream, null);
					parseXML(parser);
					Log.i("SchoolActivity", "dopo parseXML da file");
					// Set only after the parse finishes without throwing.
					loadOK = true;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The stream is closed whether or not parsing succeeded.
					if (inputStream != null)
						inputStream.close();
				}
			}
			
			
			// se non ho caricato da file e c'è rete, scarico la lista
			if (!loadOK && isNetworkAvailable())
				loadFromInternet();

			// se non ho caricato da file, carico da Assets
			Log.i("SchoolActivity", "loadOK = " + loadOK);

			// Reached when neither the stored copy nor the download succeeded, including when
			// there is no connection. If the stored copy failed partway, its partial list is
			// dropped, because this parse creates a new list at START_DOCUMENT.
			if (!loadOK)
			{
				Log.i("SchoolActivity", "CARICO file da ASSETS");				
				inputStream =  getApplicationContext().getAssets().open("scuoleguida_default.xml");
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(inputStream, null);
				parseXML(parser);
				Log.i("SchoolActivity", "dopo parseXML da ASSETS");
				inputStream.close();
			}
			
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.i("SchoolActivity", "ParserException");

		} catch (IOException e) {
			e.printStackTrace();
		}
	
		
			final ListView listview = (ListView) findViewById(R.id.listViewScuole);
			final EditText editTextComune = (EditText) findViewById(R.id.editTextComuneScuola);
			final EditText editTextCap = (EditText) findViewById(R.id.editTextCAPScuola);
			
			editTextComune.addTextChangedListener(new TextWatcher() {
				   
					

				   @Override
				   public void afterTextChanged(Editable s) {
				   }
				   @Override
				   public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				   }
				   @Override
				   public void onTextChanged(CharSequence s, int start, int before,int count) {
					   
					   // Both lengths are read from the widgets rather than from s, so the filter
					   // always combines the comune and cap texts, whichever field changed.
					   textlengthComune = editTextComune.getText().length();
					   Log.i("onTextChanged", "textlengthComune ="+textlengthComune);
					   
					   textlengthCap = editTextCap.getText().length();
					   Log.i("onTextChanged", "textlengthCap ="+textlengthCap);

					   
					   array_sort.clear();
					   
					   for (int i = 0; i < scuole.size(); i++)
					   {
						   // A school is kept when each typed text is a case-insensitive prefix of
						   // its field. The length check keeps subSequence in range, so a text
						   // longer than the field excludes the school. Example: comune "mil" and
						   // an empty cap keep a school in "Milano" with any cap, since a
						   // zero-length prefix always matches.
						   if (textlengthComune <= scuole.get(i).getComune().length() &&
								   		editTextComune.getText().toString().equalsIgnoreCase((String) scuole.get(i).getComune().subSequence(0, textlengthComune)))
						   {
							   if (textlengthCap <= scuole.get(i).getCap().length() &&
										editTextCap.getText().toString().equalsIgnoreCase((String) scuole.get(i).getCap().subSequence(0, textlengthCap)))
							   {
								   array_sort.add(scuole.get(i));
						   }
					   }
						   
					}
					   
					// A new adapter is set on every change, so the list shows array_sort instead
					// of the full list.
					listview.setAdapter(new SchoolAdapter(SchoolActivity.this, array_sort));

				   
				   }
				  });

			
			editTextCap.addTextChangedListener(new TextWatcher() {
				   
				   @Override
				   public void afterTextChanged(Editable s) {
				   }
				   @Override
				   public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				   }
				   @Override
				   public void onTextChanged(CharSequence s, int start, int before,int count) {
					   
					   // Same filter as the comune watcher, so typing in either field applies both
					   // prefixes again.
					   textlengthComune = editTextComune.getText().length();
					   Log.i("onTextChanged", "textlengthComune ="+textlengthComune);
					   
					   textlengthCap = editTextCap.getText().length();
					   Log.i("onTextChanged", "textlengthCap ="+textlengthCap);

					   
					   array_sort.clear();
					   
					   for (int i = 0; i < scuole.size(); i++)
					   {
						   if (textlengthComune <= scuole.get(i).getComune().length() &&
								   		editTextComune.getText().toString().equalsIgnoreCase((String) scuole.get(i).getComune().subSequence(0, textlengthComune)))
						   {
							   if (textlengthCap <= scuole.get(i).getCap().length() &&
										editTextCap.getText().toString().equalsIgnoreCase((String) scuole.get(i).getCap().subSequence(0, textlengthCap)))
							   {
								   array_sort.add(scuole.get(i));
						   }
					   }
						   
					}
					   
					listview.setAdapter(new SchoolAdapter(SchoolActivity.this, array_sort));

				   
				   }
				  });
			
			
			

			
			// At first the full list is shown; the watchers replace this adapter as soon as a
			// field changes.
			listview.setAdapter(new SchoolAdapter(this, scuole));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> av, View v, int pos,long l)
				{
					// The item comes from whichever adapter is current, so after filtering, pos
					// indexes array_sort and not scuole.
					ScuolaGuida s = (ScuolaGuida)av.getAdapter().getItem(pos);
					String idScuola = s.getIdname();
					Log.i("ItemSelected", "scuola =" + idScuola);

					String nomeScuola = s.getNome();
					Log.i("ItemSelected", "scuola =" + nomeScuola);

					// ora salvo nelle preferenze
					SharedPreferences pref = getApplicationContext().getSharedPreferences("ScuolaGuida", 0);
					SharedPreferences.Editor editor = pref.edit();
					// Mode 0 above is MODE_PRIVATE; both values are stored under the "ScuolaGuida"
					// preferences file.
					editor.putString("idScuola", idScuola);
					editor.putString("nomeScuola", nomeScuola);

					// Commit the edits!
					editor.commit();

					Toast.makeText(getApplicationContext(),"Scelta scuola guida " + s.getNome(), Toast.LENGTH_SHORT).show();
					// MainActivity is started and this screen is finished, so Back does not return
					// to the school list.
					Intent intent = new Intent(getApplicationContext(),MainActivity.class);
					startActivity(intent);
					// back to MainActivity
					SchoolActivity.this.finish();
				}
			});
		
		
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network the info is null and the result is false.
	 */
	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager

		.getActiveNetworkInfo();
		
		Log.i("SchoolActivity", "activeNetworkInfo = " + activeNetworkInfo);
		Log.i("SchoolActivity", "activeNetworkInfo.isConnected() = " + (activeNetworkInfo != null && activeNetworkInfo.isConnected()));

		return activeNetworkInfo != null && activeNetworkInfo.isConnected();

	}
	
	/**
	 * Walks the pull events once. START_DOCUMENT creates a new scuole, replacing any earlier list.
	 * A start tag sq begins a new school, and the child tags idname, nome, comune, provincia, cap
	 * and tel fill it through nextText. Other tags, and children met before the first sq, are
	 * ignored.
	 */
	private void parseXML(XmlPullParser parser)
			throws XmlPullParserException,IOException
		{	
			int eventType = parser.getEventType();
			ScuolaGuida currentScuolaGuida = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT){
				
			   String name = null; 
			   
			   switch (eventType){
			   
				case XmlPullParser.START_DOCUMENT:
				{
					Log.i("PARSER", "new ArrayList");
	
					scuole = new ArrayList<ScuolaGuida>();
					break;
				}
			   case XmlPullParser.START_TAG:
					
					name = parser.getName(); 
					Log.i("PARSER","START_TAG name = " + name);

					if (name.equals("sq")){
						Log.i("PARSER","trovata ScuolaGuida");
						currentScuolaGuida = new ScuolaGuida();
					} else if (currentScuolaGuida != null){
						if (name.equals("idname")){
							Log.i("PARSER","idname");
						    // nextText returns the child's text and leaves the parser on that
						    // child's end tag, so the END_TAG branch never sees these children.
						    currentScuolaGuida.setIdname(parser.nextText()); 
					    } else if (name.equals("nome")){
					    	Log.i("PARSER","nome");
					        currentScuolaGuida.setNome(parser.nextText());						
					    }else if (name.equals("comune")){
					    	Log.i("PARSER","comune");
					        currentScuolaGuida.setComune(parser.nextText());						
					    } else if (name.equals("provincia")){
					    	Log.i("PARSER","provincia");
					        currentScuolaGuida.setProvincia(parser.nextText());						
					    }else if (name.equals("cap")){
					    	Log.i("PARSER","cap");
					        currentScuolaGuida.setCap(parser.nextText());						
					    }else if (name.equals("tel")){
					    	Log.i("PARSER","tel");
					        currentScuolaGuida.setTel(parser.nextText());						
					    } 						
					}
					break;				
				// The school is added on its closing tag, which is matched ignoring case, while
				// the opening tag is matched exactly.
				case XmlPullParser.END_TAG:
					name = parser.getName(); 
					if (name.equalsIgnoreCase("sq") 
						&& currentScuolaGuida != null){
						scuole.add(currentScuolaGuida);
					} 
			   } 
			   eventType = parser.next();
			}
			
			// Logging only; it runs after the whole document has been read.
			printScuoleGuida(scuole);
		}

		// print scuole guida
		private void printScuoleGuida(ArrayList<ScuolaGuida> scuole) 
		{
			Iterator<ScuolaGuida> iterator = scuole.iterator();
			while(iterator.hasNext())
			{
			    String content = "";
				ScuolaGuida currentScuolaGuida = iterator.next();
				content = content + "idname :" + currentScuolaGuida.getIdname() +"\n";
				content = content + "nome :" + currentScuolaGuida.getNome() +"\n";
				content = content + "comune :" + currentScuolaGuida.getComune() +"\n";
				content = content + "provincia :" + currentScuolaGuida.getProvincia() +"\n";
				content = content + "cap :" + currentScuolaGuida.getCap() +"\n";
				content = content + "tel :" + currentScuolaGuida.getTel() +"\n";
				Log.i("XMLREADER",content);
			}			
			
		}
	
	/**
	 * Downloads from urlBase + urlFile. scuole and loadOK stay unchanged when HandleXml reports a
	 * parsing error.
	 */
	public void loadFromInternet()
	{
		String finalUrl = urlBase + urlFile;
		handleXml = new HandleXml(finalUrl);
		handleXml.fetchXML();

		Log.i("SchoolActivity", "sono arrivato qui" );
		Log.i("SchoolActivity", "handleXml.parsingError = " + handleXml.parsingError );
		if (!handleXml.parsingError)
		{
			// The downloaded list replaces scuole outright, so anything parsed earlier from a
			// stored copy that failed partway is dropped.
			scuole = handleXml.getScuole();
			loadOK = true;
		}
		Log.i("SchoolActivity", "sono arrivato qui 2" );

	}
	
}
