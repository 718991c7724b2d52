package it.theapp.quizpatente;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Opens the quiz database copied from the app's assets, builds random quizzes from DOMANDE, and
 * keeps run history (Storico) and challenges (SFIDE). Most methods open their own connection from
 * DB_PATH + DB_NAME and keep it in myData.
 */
public class DataBaseHelper2 extends SQLiteOpenHelper{
	
	
	final ArrayList<String> dirArray = new ArrayList<String>();
	//The databases folder that the host gives this app; the constructor sets it from its context.
	private static String DB_PATH = "/data/data/it.theapp.quizpatente/databases/";	 
	private static String DB_NAME = "QuizDB";
     
    private SQLiteDatabase myDataBase; 
 
    private final Context myContext;
    
   
    

	private static final int DB_VERSIONE = 4;
	private SQLiteDatabase myData;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper2(Context context) {
 
    	// The helper's schema version is DB_VERSIONE - 2, that is 4 - 2 = 2. onUpgrade runs when
    	// the stored file has a lower version.
    	super(context, DB_NAME, null, DB_VERSIONE-2);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        try {
        	System.out.println("DataBaseHelper2");
			// Runs on every construction, but the asset copy only happens when the file cannot be
			// opened.
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }  
    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{
    	// The file counts as existing only if SQLite can open it, so an unreadable file is also
    	// copied over.
    	boolean dbExist = checkDataBase();
    	System.out.println("dbExist = "+dbExist);
    	if(dbExist){
    		System.out.println("do nothing");
    		//do nothing - database already exist
    	}else{
    		System.out.println("creating DB");
    		 //By calling this method and empty database will be created into the default system path
               //of your application so we are gonna be able to overwrite that database with our database.
        	this.getReadableDatabase();

        	try {

    			copyDataBase();

    		} catch (IOException e) {
    			// Copy failures become an unchecked Error, so the constructor's IOException catch
    			// does not see them.
    			throw new Error("Error copying database");
        	}
    	}
    }
    
    private void CopyFiles()
    {
    	try {
    	System.out.println(myContext.getAssets().toString());
    	  InputStream is = myContext.getAssets().open(DB_NAME);
    	  // Replaces the shared static DB_PATH, so every later path built from DB_PATH, in any
    	  // instance, points at the files directory.
    	  DB_PATH  = myContext.getFilesDir().getPath();
    	  System.out.println("DB_PATH = "+DB_PATH);
    	  File outfile = new File(DB_PATH, DB_NAME);
    	  outfile.getParentFile().mkdirs();
    	  outfile.createNewFile();
    	  
    	  int numread;
    	  byte[] buf = new byte[128];
    	  
    	  if(is == null)
    		  throw new RuntimeException("stream is null");
    	  
    	  FileOutputStream out = new FileOutputStream(outfile);

		  // read returns -1 at end of stream, and the loop stops there.
		  while ((numread=is.read(buf))>0) {  
			    out.write(buf, 0, numread);  
			}
    	  
    	  is.close();
    	  out.close();
    	}
    	catch (IOException e) {
    	  throw new RuntimeException(e);
    	}
    }
     
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
     
    	SQLiteDatabase checkDB = null;
     
    	try {
    		String myPath = DB_PATH + DB_NAME;
    		// Read-only is enough to probe for the file. The handle is closed right below so the
    		// probe holds no connection.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null , SQLiteDatabase.OPEN_READONLY);
     
    	} catch (SQLiteException e) {
     
    		//database does't exist yet.
    		System.out.println("database doesn't exist yet");
     
    	}
     
    	if (checkDB != null) {
     
    		checkDB.close();
     
    	}
     
    	return checkDB == null ? false : true;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException {
    	
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	String outFileName = DB_PATH + DB_NAME;
     
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
     
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
     
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
     
    }
    
    public void openDataBase() throws SQLException{
    	 
    	//Open the database
        String myPath = DB_PATH + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
     
    }

	   @Override
	    public synchronized void close() {
	 
	        // myDataBase is set only by openDataBase, hence the null check. super.close() then
	        // closes the helper's own connection.
	        if(myDataBase != null)
	 
	            myDataBase.close();
	 
	        super.close();
	 
	    }
	@Override
	public void onCreate(SQLiteDatabase db) {
        try {
        	System.out.println("DataBaseHelper2 ONCREATE");
			// Runs when the helper creates a new file. createDataBase checks for the file again
			// before copying.
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	            // Drop the table if it exist
	            db.execSQL("DROP TABLE IF EXISTS " + "contact");
	            // Create tables again
	            onCreate(db);
	}
	
	
	/**
	 * bookId is compared as a quoted string against quiz_id.
	 */
	public Cursor getQuiz_Content(int bookId){
		
		myData = SQLiteDatabase.openDatabase (DB_PATH+DB_NAME, 
		null, //Factory Object
		SQLiteDatabase.OPEN_READONLY); //Access Mode
		
		Cursor cur = myData.rawQuery (
		"select quiz_text from Quiz where quiz_id='"+bookId+"'", 
		null);
		cur.moveToFirst();
		myData.close();
		return cur ;
	}
	
	public Cursor getQuiz_Question(){
	      //A façon – Acces Direct au Fichier BDD
	      String myPath = DB_PATH + DB_NAME;
	      System.out.println("mypath="+myPath);
	      myData = SQLiteDatabase.openDatabase (myPath, 
	      null, //Factory Object 
	      SQLiteDatabase.OPEN_READONLY); //Access En Lecture
	      String sql = "select ID, COD, PROG, ASSERZIONE, VALORE, IMG from DOMANDE where id='1' and cod='1' and prog='0';";
	      Cursor cur = myData.rawQuery (sql, null);
		  cur.moveToFirst();
		  cur.getCount();
		  myData.close();
	      return cur;
	   }
	
	/**
	 * The same seed always gives the same 40 draws, so two players given one SEED get the same
	 * quiz. Each Quesito pairs an option row (prog != 0) with its base row, which has the same id
	 * and cod and prog = 0.
	 */
	public Quiz getQuiz_Questions(Long seed){
	      //A façon – Acces Direct au Fichier BDD
	      String myPath = DB_PATH + DB_NAME;
	      System.out.println("mypath="+myPath);
	      myData = SQLiteDatabase.openDatabase (myPath, 
	      null, //Factory Object 
	      SQLiteDatabase.OPEN_READONLY); //Access En Lecture
	      String sql = "select count(*) from DOMANDE;";
	      
	      Cursor cur = myData.rawQuery (sql, null);
	      cur.moveToFirst();
	      // count(*) bounds the draws. Rowids start at 1, so with 500 rows, rowids from 1 to 500
	      // are tried.
	      int question_count = cur.getInt(0);
	      cur.close();
	      
	      Quesito[] quesiti = new Quesito[40];	    	
	    	
	      Random quizGenerator = new Random(seed);
	      
	      // Draw random rows until 40 options (prog != 0) have been collected
	      int i=0;
	      // Draws that land on a base row (prog 0) do not count. The loop ends only after 40
	      // option rows are found, so the table must hold some. Draws are with replacement, so an
	      // option can appear twice.
	      while(i<40){
		      int rowid = quizGenerator.nextInt(question_count) + 1;
		      sql = "select rowid, id, cod, prog, asserzione, valore, img from DOMANDE where rowid="+rowid+";";
		      Cursor optionCur = myData.rawQuery (sql, null);
		      optionCur.moveToFirst();

		      int prog = optionCur.getInt(3);
		      if(prog != 0){
		    	  int id = optionCur.getInt(1);
		    	  int cod = optionCur.getInt(2);
		    	  String asserzione = optionCur.getString(4);
		    	  String valore = optionCur.getString(5);
		    	  String img = optionCur.getString(6);
		    	  Domanda opzione = new Domanda(id, cod, prog, asserzione, valore, img);
	
			      
			      // A base row with the same id and cod and prog 0 must exist for every option.
			      // Otherwise baseCur has no row to read.
			      sql = "select id, cod, prog, asserzione, valore, img from DOMANDE where id="+id+" and cod="+cod+" and prog=0;";
			      Cursor baseCur = myData.rawQuery (sql, null);
			      baseCur.moveToFirst();
			      
			      Domanda base = new Domanda(baseCur.getInt(0), baseCur.getInt(1), baseCur.getInt(2),
			    		  baseCur.getString(3), baseCur.getString(4), baseCur.getString(5));
				      
			      Quesito quesito = new Quesito(base, opzione);
				      	    	    	
			      quesiti[i] = quesito;
			      i++;
			      baseCur.close();
		      }
		      optionCur.close();
	      }
	      myData.close();
	      Quiz quiz = new Quiz(quesiti);
	      return quiz;
	}
	
	public Cursor getQuiz_List(){
	myData = SQLiteDatabase.openDatabase (DB_PATH+DB_NAME, 
	null, //Factory Object
	SQLiteDatabase.OPEN_READONLY); //Access Mode
	Cursor cur = myData.rawQuery (
	"select quiz_id,quiz_text,correct_answer from quiz", 
	null);
	cur.moveToFirst();
	cur.getCount();
	myData.close();
	return cur ;
	}
	
	
	public Cursor getSfide(){
		myData = SQLiteDatabase.openDatabase (DB_PATH+DB_NAME, 
		null, //Factory Object
		SQLiteDatabase.OPEN_READONLY); //Access Mode
		Cursor cur = myData.rawQuery (
		"select * from SFIDE order by 1", 
		null);
		// getCount reads the rows before myData is closed; the cursor is returned unmoved. ORDER BY
		// 1 sorts on SFIDE's first column.
		cur.getCount();
		myData.close();
		return cur ;
		}
	
	
	public Cursor getAns(int quizid){
		myData = SQLiteDatabase.openDatabase (DB_PATH+DB_NAME, 
		null, //Factory Object
		SQLiteDatabase.OPEN_READONLY); //Access Mode
		Cursor cur = myData.rawQuery (
		"select answers from answer where quiz_id='"+quizid+"'", 
		null);
		cur.moveToFirst();
		myData.close();
		return cur ;
		} 
	
	public Cursor getAnsList(){
		myData = SQLiteDatabase.openDatabase (DB_PATH+DB_NAME, 
		null, //Factory Object
		SQLiteDatabase.OPEN_READONLY); //Access Mode
		Cursor cur = myData.rawQuery (
		"select answers from answer", 
		null);
		cur.moveToFirst();
		myData.close();
		return cur ;
		} 
	
	public Cursor getCorrAns(){
		myData = SQLiteDatabase.openDatabase (DB_PATH+DB_NAME, 
		null, //Factory Object
		SQLiteDatabase.OPEN_READONLY); //Access Mode
		Cursor cur = myData.rawQuery (
		"select Correct_Answer from Quiz", 
		null);
		cur.moveToFirst();
		myData.close();
		return cur ;
		} 
	
	
	/**
	 * Stores one finished run in Storico. The date is kept as text in dd/MM/yy HH:mm:ss form, and
	 * sfida as a one-character string.
	 */
	public boolean insertResult(int errori, int ok, int livello, char sfida){
		long ins = 0;
		
		String myPath = DB_PATH + DB_NAME;
		myData = SQLiteDatabase.openDatabase (myPath, 
		null, //Factory Object
		SQLiteDatabase.OPEN_READWRITE); //Accessley Mode
		
			
		ContentValues args = new ContentValues();
	    args.put("N_errori", errori);
	    args.put("N_Esatte", ok);

	    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
	    Date dateobj = new Date();
	    
	    df.format(dateobj);
	    
	    args.put("Data", df.format(dateobj));
	    args.put("Livello", livello);
	    args.put("Sfida", String.valueOf(sfida));

	    ins = myData.insert("Storico", null, args);
	    
	    System.out.println("rowid insertResult = "+ins);
	    
		myData.close();
	    // insert returns -1 on failure, so only a real new rowid gives true.
	    return ins>0 ? true : false;
	} 
	
	
	public boolean insertSfida(Long time, Long seed, String id_avversario, String nome_avversario, String id_mio, String nome_mio){
		long ins = 0;
		
		String myPath = DB_PATH + DB_NAME;
		myData = SQLiteDatabase.openDatabase (myPath, 
		null, //Factory Object
		SQLiteDatabase.OPEN_READWRITE); //Accessley Mode
		
			
		ContentValues args = new ContentValues();
	    args.put("TIME", time);
	    args.put("SEED", seed);
	    args.put("ID_AVVERSARIO", id_avversario);
	    args.put("NOME_AVVERSARIO", nome_avversario);
	    args.put("ID_MIO", id_mio);
	    args.put("NOME_MIO", nome_mio);
	    
	    System.out.println("INSERT SFIDE con TIME="+time+" SEED="+seed+" ID_AVVERSARIO="+id_avversario+" ID_MIO="+id_mio);


	    ins = myData.insert("SFIDE", null, args);
	    
	    System.out.println("rowid insertSfida = "+ins);
	    
		myData.close();
	    return ins>0 ? true : false;
	} 
	
	/**
	 * Sets my score and time on the challenge row matched by TIME, SEED and ID_MIO. Returns true
	 * if at least one row changed.
	 */
	public boolean updateMySfida(Long time, Long seed, String myid, int punteggio, String tempo){
		long ins = 0;
		
		String myPath = DB_PATH + DB_NAME;
		myData = SQLiteDatabase.openDatabase (myPath, 
		null, //Factory Object
		SQLiteDatabase.OPEN_READWRITE); //Accessley Mode
		
			
		ContentValues args = new ContentValues();
	    args.put("PUNTEGGIO_MIO", punteggio);
	    args.put("TEMPO_MIO", tempo);

	    System.out.println("UPDATE SFIDE con TIME="+time+" SEED="+seed+" ID_MIO="+myid);


	    ins = myData.update("SFIDE", args, 
	    		"TIME="+time+" and SEED="+seed+" and ID_MIO=?", 
	    		new String[] { String.valueOf(myid) });
	    
		myData.close();
	    return ins > 0;
	} 
	
	/**
	 * Same as updateMySfida, but it sets the opponent's score and time and also matches
	 * ID_AVVERSARIO.
	 */
	public boolean updateChallengerSfida(Long time, Long seed, String myid, String challengerId, int challengerPoints, String challengerTime){
		long ins = 0;
		
		String myPath = DB_PATH + DB_NAME;
		myData = SQLiteDatabase.openDatabase (myPath, 
		null, //Factory Object
		SQLiteDatabase.OPEN_READWRITE); //Accessley Mode
		
			
		ContentValues args = new ContentValues();
	    args.put("PUNTEGGIO_AVVERSARIO", challengerPoints);
	    args.put("TEMPO_AVVERSARIO", challengerTime);

	    System.out.println("UPDATE SFIDE con TIME="+time+" SEED="+seed+" ID_MIO="+myid+" ID_AVV="+challengerId);


	    ins = myData.update("SFIDE", args, 
	    		"TIME="+time+" and SEED="+seed+" and ID_MIO=? and ID_AVVERSARIO=?", 
	    		new String[] { String.valueOf(myid), String.valueOf(challengerId) });
	    
		myData.close();
	    return ins > 0;
	} 
	
	public void displayTableList(){

	    //A la façon – Acces Direct au Fichier BDD
	    String myPath = DB_PATH + DB_NAME;
	    System.out.println("mypath="+myPath);
	    myData = SQLiteDatabase.openDatabase (myPath, 
	    null, //Factory Object 
	    SQLiteDatabase.OPEN_READONLY); //Access En Lecture
	
	    Cursor c = myData.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
	    if (c.moveToFirst()) {
	        while ( !c.isAfterLast() ) {
	            // dirArray is never cleared, so each call appends the table names again.
	            dirArray.add( c.getString( c.getColumnIndex("name")) );
	            c.moveToNext();
	        }
	    }
	    c.close(); 

	    for(int i=0; i<dirArray.size();i++)
	    	System.out.println(dirArray.get(i));
	
	    myData.close();
	} 
	
	public void displayStorico(){

		    //A la façon – Acces Direct au Fichier BDD
		    String myPath = DB_PATH + DB_NAME;
		    System.out.println("mypath="+myPath);
		    myData = SQLiteDatabase.openDatabase (myPath, 
		    null, //Factory Object 
		    SQLiteDatabase.OPEN_READONLY); //Access En Lecture
		
		    Cursor c = myData.rawQuery("SELECT rowid, Id, Data, N_errori, N_Esatte, Livello FROM Storico", null);
		    if (c.moveToFirst()) {
		        while ( !c.isAfterLast() ) {
		        	System.out.println( "Storico record [rowid] = " + c.getString( 0 ) );

		        	System.out.println( "Storico record [Id] = " + c.getString( 1 ) );

		        	System.out.println( "Storico record [Data] = " + c.getString( 2 ) );
			        
		        	System.out.println( "Storico record [N_errori] = " + c.getString( 3 ) );
			        
		        	System.out.println( "Storico record [N_Esatte] = " + c.getString( 4) );
			           
		        	System.out.println( "Storico record [Livello] = " + c.getString( 5) );
			            
		              c.moveToNext();
		        }
		    }
		    c.close(); 
	
		    myData.close();
	}
	
	public void displaySfide(){

	    //A la façon – Acces Direct au Fichier BDD
	    String myPath = DB_PATH + DB_NAME;
	    System.out.println("mypath="+myPath);
	    myData = SQLiteDatabase.openDatabase (myPath, 
	    null, //Factory Object 
	    SQLiteDatabase.OPEN_READONLY); //Access En Lecture
	
	    Cursor c = myData.rawQuery("select TIME, SEED, ID_AVVERSARIO, NOME_AVVERSARIO, ID_MIO, NOME_MIO from SFIDE", null);
	    if (c.moveToFirst()) {
	        while ( !c.isAfterLast() ) {
	        	System.out.println( "Sfide record ["+ c.getPosition() + "] = " + c.getString( 0 ) );

	        	System.out.println( "Sfide record ["+ c.getPosition() + "] = " + c.getString( 1 ) );

	        	System.out.println( "Sfide record ["+ c.getPosition() + "] = " + c.getString( 2 ) );
		        
	        	System.out.println( "Sfide record ["+ c.getPosition() + "] = " + c.getString( 3 ) );
		        
	        	System.out.println( "Sfide record ["+ c.getPosition() + "] = " + c.getString( 4 ) );
	        	
	        	System.out.println( "Sfide record ["+ c.getPosition() + "] = " + c.getString( 5 ) );
			           
	              c.moveToNext();
	        }
	    }
	    c.close(); 

	    myData.close();
}
	

	/**
	 * A level counts as passed when a run has more than 35 correct answers, that is at least 36 of
	 * 40. Returns the highest passed level plus one. For example, if 3 is the highest passed
	 * level, 4 is returned.
	 */
	public int getLastLevel(){
		
		int level = 0;

	    //A la façon – Acces Direct au Fichier BDD
	    String myPath = DB_PATH + DB_NAME;
	    System.out.println("mypath="+myPath);
	    myData = SQLiteDatabase.openDatabase (myPath, 
	    null, //Factory Object 
	    SQLiteDatabase.OPEN_READONLY); //Access En Lecture

	    Cursor cur = myData.rawQuery(
	    		"select max(Livello) from Storico where N_Esatte >35",
				null);
	    
	    if (cur.moveToFirst()) {
	    	
	    	level = cur.getInt(0);
        	System.out.println( "Livello stringa =  " + cur.getString(0 ) );	    	
	        
	        System.out.println( "Livello da DB =  " + level);

		}

	    cur.close();
	    myData.close();
	    
	    level++;

        System.out.println( "Ultimo livello sbloccato =  " + level );

	    return level;
	}

	public int getPlayedTimes(int level){
		
		int timesPlayed = 0;

	    //A la façon – Acces Direct au Fichier BDD
	    String myPath = DB_PATH + DB_NAME;
	    System.out.println("mypath="+myPath);
	    myData = SQLiteDatabase.openDatabase (myPath, 
	    null, //Factory Object 
	    SQLiteDatabase.OPEN_READONLY); //Access En Lecture

	    Cursor cur = myData.rawQuery(
	    		"select count(*) from Storico where Livello = "+level,
				null);
	    
	    if (cur.moveToFirst()) {
	    	
	    	timesPlayed = cur.getInt(0);
        	System.out.println( "timesPLayed stringa =  " + cur.getString(0 ) );	    	
	        
	        System.out.println( "timesPlayed da DB =  " + timesPlayed);

		}

	    cur.close();
	    myData.close();
	    
        System.out.println( "timesPlayed =  " + timesPlayed );

	    return timesPlayed;
	}
	
	public int getOkTimes(int level){
		
		int timesOk = 0;

	    //A la façon – Acces Direct au Fichier BDD
	    String myPath = DB_PATH + DB_NAME;
	    System.out.println("mypath="+myPath);
	    myData = SQLiteDatabase.openDatabase (myPath, 
	    null, //Factory Object 
	    SQLiteDatabase.OPEN_READONLY); //Access En Lecture

	    Cursor cur = myData.rawQuery(
	    		"select count(*) from Storico where Livello = "+level+" and N_Esatte >35",
				null);
	    
	    if (cur.moveToFirst()) {
	    	
	    	timesOk = cur.getInt(0);
        	System.out.println( "timesOk stringa =  " + cur.getString(0 ) );	    	
	        
	        System.out.println( "timesOk da DB =  " + timesOk);

		}

	    cur.close();
	    myData.close();
	    
        System.out.println( "timesOk =  " + timesOk );

	    return timesOk;
	}
	public int getBestPoints(int level){
		
		int bestPoints = 0;

	    //A la façon – Acces Direct au Fichier BDD
	    String myPath = DB_PATH + DB_NAME;
	    System.out.println("mypath="+myPath);
	    myData = SQLiteDatabase.openDatabase (myPath, 
	    null, //Factory Object 
	    SQLiteDatabase.OPEN_READONLY); //Access En Lecture

	    Cursor cur = myData.rawQuery(
	    		"select max(N_Esatte) from Storico where Livello = "+level,
				null);
	    
	    if (cur.moveToFirst()) {
	    	
	    	bestPoints = cur.getInt(0);
        	System.out.println( "bestPoints stringa =  " + cur.getString(0 ) );	    	
	        
	        System.out.println( "bestPoints da DB =  " + bestPoints);

		}

	    cur.close();
	    myData.close();
	    
        System.out.println( "bestPoints =  " + bestPoints );

	    return bestPoints;
	}

}
