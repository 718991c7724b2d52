/*
 * Shows the history of stored challenges or, when there is none and the user is logged in to
 * Facebook, lets them pick a friend to challenge. onCreate first reads the session state into
 * loggedIn, then loads rows from DataBaseHelper2 into a table. Only the empty-history path fills
 * friendsMap and currentUser from the application and reveals the challenge button. Picking a
 * friend goes through PickFriendsActivity, whose result triggers sendDirectChallenge. That method
 * creates a time and seed, sends them in an app-request dialog and, when the dialog completes,
 * stores the challenge and starts QuizActivity with the same values. Each lifecycle callback is
 * forwarded to UiLifecycleHelper and the ad view.
 */
package it.theapp.quizpatente;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Random;

public class ChallengeActivity extends Activity {

    private static final String TAG = "ChallengeActivity";

    private QuizPatenteApplication application;
    private ImageButton challengeFriendsButton;
    private TextView textViewChallenge;
    private TableLayout tableLayout;

    /**
     * Set together in sendDirectChallenge and read again when the dialog completes, so they must
     * not change while a request dialog is open.
     */
    Long time=null;
    Long seed=null;
	private GraphUser currentUser;
	/**
	 * Filled from the PickFriendsActivity result and passed on to QuizActivity.
	 */
	String challengerId=null;
    // Dialog for showing a facebook web dialog
    private WebDialog dialog = null;
    // Keep track of any data needed to complete a dialog operation
    // that requires a Facebook login
    private String dialogAction = null;
    private Bundle dialogParams = null;

    // Private constants associated with getActivityResult
    private static final int PICK_FRIENDS_ACTIVITY = 1;
    
    /**
     * Maps a friend id to its user; the request recipient's id is looked up here when the
     * challenge is saved, so that friend must have been loaded.
     */
    private HashMap<String,GraphUser> friendsMap = new HashMap<String,GraphUser>();
	/**
	 * Updated only by onSessionStateChange; onCreate reads it after the session check has run.
	 */
	private boolean loggedIn=false;
	private AdView mAdView;
	private UiLifecycleHelper uiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        	// With a null callback, session changes are not pushed to this activity, so onCreate
        	// and onResume poll the active session themselves.
        	uiHelper = new UiLifecycleHelper(this, null);
    		uiHelper.onCreate(savedInstanceState);

        application = (QuizPatenteApplication)getApplication();

        setContentView(R.layout.activity_challenge);
 
		mAdView = (AdView) findViewById(R.id.adViewChallenge);
 		mAdView.loadAd(new AdRequest.Builder().build());
        
        Session session = Session.getActiveSession();
        // Only an opened or closed session updates loggedIn; in any other state it keeps its
        // current value.
        if (session != null &&
                (session.isOpened() || session.isClosed()) ) {
        	Log.d(TAG, "onSessionStateChange@onCreate");
            onSessionStateChange(session, session.getState(), null);
        }

        challengeFriendsButton = (ImageButton)findViewById(R.id.challengeFriendsButton);
    	challengeFriendsButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			onClickPickFriends();
    		}
    	});

    	textViewChallenge = (TextView)findViewById(R.id.textViewChallenge);
    	tableLayout = (TableLayout)findViewById(R.id.tableLayout);
        
    	// Each cursor row is flattened into date;opponent;their score;my score followed by an
    	// underscore, and the whole string is split again below, so only these four of the ten
    	// columns reach the table.
    	DataBaseHelper2 db=new DataBaseHelper2(this);
        Cursor c=db.getSfide();
		
		StringBuilder sb = new StringBuilder();
		if (c.moveToFirst()){
			while ( !c.isAfterLast() ) {
	    		String TIME = c.getString(0);
	    		 System.out.println("TIME = "+TIME);
	    		SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy HH:mm");
	    		// Column 0 holds epoch milliseconds as text; it is parsed to a long and formatted
	    		// as day/month/year hour:minute.
	    		String quando=sdf.format(Long.parseLong(TIME));
	    		 System.out.println("quando = "+quando);
	    		Long SEED = c.getLong(1);
	    		String ID_AVVERSARIO = c.getString(2);
	    		 String NOME_AVVERSARIO = c.getString(3);
	    		 System.out.println("NOME_AVVERSARIO = "+NOME_AVVERSARIO);
	    		 int PUNTEGGIO_AVVERSARIO = c.getInt(4);
	    		 System.out.println("PUNTEGGIO_AVVERSARIO = "+PUNTEGGIO_AVVERSARIO);
	    		String ID_MIO = c.getString(5);
	    		int PUNTEGGIO_MIO = c.getInt(6);
	    		 System.out.println("PUNTEGGIO_MIO = "+PUNTEGGIO_MIO);
	    		String NOME_MIO = c.getString(7);
	    		String META = c.getString(8);
	    		String ERRORI = c.getString(9);
	    		
	    		sb.append(quando).append(";").append(NOME_AVVERSARIO).append(";").append(PUNTEGGIO_AVVERSARIO).append(";")
				  .append(PUNTEGGIO_MIO).append("_");
	    		 System.out.println(sb.toString());
	    		c.moveToNext();
	    	}
		}
		c.close();
		db.close();

        // A non-empty history hides the challenge button and the prompt, so a new challenge can be
        // started only when none is stored.
        if (sb.length()>0) {
            String st = new String(sb);
            Log.e(TAG, st);
            String[] rows=st.split("_");
        	tableLayout.removeAllViews();
        	// Header row with the four column titles, each padded on the left to seven characters
        	// by %7s.
        	TableRow tableRow = new TableRow(getApplicationContext());
        	String[] titles={"DATA","AVVERSARIO","SUOI P.","TUOI P."};
 	         for (String col : titles){
	       	  TextView columsView = new TextView(getApplicationContext());
	       	  columsView.setText(String.format("%7s", col));
	       	  columsView.setTextColor(Color.BLUE);
	       	  tableRow.addView(columsView);
	         }
	         tableLayout.addView(tableRow);
	         // CICLO MATCH
        	for (int i = 0; i < rows.length; i++) {
        	    String row = rows[i];
        	    Log.d("ROW", row.toString());
        	         tableRow = new TableRow(getApplicationContext());
        	         String[] cols=row.split(";");
        	         // cols[2] is the opponent's score and cols[3] is mine: red when mine is
        	         // higher, gray on a tie, black when the opponent leads. For example, 18
        	         // against 20 stays red.
        	         int fontColor=Color.RED;
        	         if (Integer.parseInt(cols[2])>Integer.parseInt(cols[3])) fontColor=Color.BLACK;
        	         else if (Integer.parseInt(cols[2])==Integer.parseInt(cols[3])) fontColor=Color.GRAY;
        	         for (String col : cols){
        	       	  TextView columsView = new TextView(getApplicationContext());
        	       	  columsView.setText(String.format("%7s", col));
        	       	  columsView.setTextColor(fontColor);
        	       	  tableRow.addView(columsView); //put table
        	         }
        	         tableLayout.addView(tableRow); 
        	    
        	}
        	tableLayout.setVisibility(View.VISIBLE);
        	challengeFriendsButton.setVisibility(View.GONE);
    		textViewChallenge.setVisibility(View.GONE);
        }
        else {
        	tableLayout.setVisibility(View.GONE);
    		textViewChallenge.setVisibility(View.VISIBLE);
    		Log.d(TAG,"loggato?"+loggedIn);
				// Friends are loaded only here and only when the application already holds a list;
				// otherwise the button is not made visible.
				if(loggedIn) {
		    		if (application.getFriends()!=null) {
		    	    	for (GraphUser gu:application.getFriends()) {
		    	    		// Stampa le liste di amici
		    	    		System.out.println("ChallengeID="+gu.getId());
		    	    		friendsMap.put(gu.getId(),gu);
		    	    	}
		    	    	currentUser=application.getCurrentFBUser();
		    	    	challengeFriendsButton.setVisibility(View.VISIBLE);
		    		}
		    		else {
		    			Log.d(TAG,"getFriends=null");
		    		}
		    	}
		}

    }
    
    private void onClickPickFriends() {
		Intent intent = new Intent(this, PickFriendsActivity.class);
		System.out.println("startActivityForResult1");
		// The picked friend comes back through onActivityResult.
		startActivityForResult(intent, PICK_FRIENDS_ACTIVITY);
		System.out.println("startActivityForResult2");
	}


	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
	    	Log.e(TAG,"onSessionStateChange");
	    	Log.e(TAG,"session = "+session.toString());
	    	Log.e(TAG,"state = "+state);
	    	if (exception != null) Log.e(TAG,"exception = "+exception);
	        // A state that is neither opened nor closed leaves loggedIn unchanged.
	        if (state.isOpened()) {
	            Log.i(TAG, "Logged in...");
	            loggedIn=true;
	        } else if (state.isClosed()) {
	        	Log.e(TAG, "Logged out...");
	            loggedIn=false;
	        }
	}

	@Override
    protected void onPause() {
		// The ad is paused before the activity pauses and resumed after it resumes.
		mAdView.pause();
	    super.onPause();
	    uiHelper.onPause();
	}

	@Override
	protected void onResume() {
	   super.onResume();
	   mAdView.resume();
		Session session = Session.getActiveSession();
		if (session != null &&
			   (session.isOpened() || session.isClosed()) ) {
		   // call the common session change routine
				Log.d(TAG, "onSessionStateChange@ChallengActivity");
		   onSessionStateChange(session, session.getState(), null);
		}
	    
	    uiHelper.onResume();
	}
	
	@Override
	protected void onDestroy() {
	  mAdView.destroy();
	  super.onDestroy();
	  uiHelper.onDestroy();
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed to the helper first, so Facebook login results are handled before the switch
        // below.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        
        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "requestCode = " + requestCode);
        Log.i(TAG, "resultCode = " + resultCode);
        
        // Branches on the result code, not the request code: a result code of 1 carries the picked
        // friend's id in the CHALLENGERID extra and starts the challenge.
        switch (resultCode) {
        case 1:
        	challengerId=data.getStringExtra("it.theapp.quizpatente.CHALLENGERID");
        	System.out.println("challengerId da RESULT = "+challengerId);
        	sendDirectChallenge(challengerId);
        	break;
        }
    }
    
	private void sendDirectChallenge(String challenger) {
		Bundle params = new Bundle();
	    params.putString("message", "Riesci a battermi?");
	    
	    // time seeds the Random that produces seed, so one timestamp always gives the same seed;
	    // both go into the request's JSON data and are later saved and handed to QuizActivity.
	    time=System.currentTimeMillis();
	    System.out.println("time = "+time.toString());
	    Random seedGenerator=new Random(time);
        // inizializzo 
	    seed=seedGenerator.nextLong();
	    System.out.println("seed ="+seed);
	    params.putString("data", "{\"tipo\":\"SFIDA\",\"time\":\""+time+"\",\"seed\":\""+seed+"\"}");
	    params.putString("to", challenger);
	    params.putString("frictionless", "1");
	    showDialogWithoutNotificationBar("apprequests", params);
		
	}
	
	private void showDialogWithoutNotificationBar(String action, Bundle params) {
	    Log.e(TAG, "showDialogWithoutNotificationBar");
	    // Create the dialog
	    dialog = new WebDialog.Builder(this, Session
	        .getActiveSession(), action, params).setOnCompleteListener(
	        new WebDialog.OnCompleteListener() {

	    @Override
	    public void onComplete(Bundle values,
	                FacebookException error) {
	            // An error only shows a toast; nothing is stored and the quiz does not start.
	            if (error != null) {
	                if (error instanceof FacebookOperationCanceledException) {
	                    // Il messaggio lo propongo nel Toast
	                   Toast.makeText(getApplicationContext(),              
	                        "Request cancelled", 
	                        Toast.LENGTH_SHORT).show();
	                } else {
	                    Toast.makeText(getApplicationContext(),              
	                        "Network Error", 
	                        Toast.LENGTH_SHORT).show();
	                }
	            } else {
	                // request and to[0] come from the dialog's result bundle; when to[0] is
	                // missing there is no recipient, and nothing is saved.
	                final String requestId = values.getString("request");
	                Log.i(TAG, "requestId SENT="+requestId);
	                final String requestTo= values.getString("to[0]");
	                // if there is no request id/to, user has cancelled request
	                if (requestTo != null) {
	                	// Saves time and seed with both ids and names; the friend's name comes
	                	// from friendsMap and currentUser from onCreate, so both must have been
	                	// loaded.
	                	DataBaseHelper2 db=new DataBaseHelper2(getBaseContext());
	                	db.insertSfida(time, seed, requestTo, friendsMap.get(requestTo).getName(), currentUser.getId(), currentUser.getName() );
	                	db.close();
	                    Log.i(TAG, "to[0]="+requestTo);
	                }
	                // The quiz starts only when a request id confirms the request was sent, using
	                // the same time and seed the recipient received, plus the SFIDA flag.
	                if (requestId != null) {
	                   Toast.makeText(getApplicationContext(),              
	                        "Request sent", 
	                        Toast.LENGTH_SHORT).show();
	                    // Devo avviare il quiz
	                    Intent intent=new Intent(ChallengeActivity.this, QuizActivity.class);
	                    intent.putExtra("it.theapp.quizpatente.TIME", time);
	                    intent.putExtra("it.theapp.quizpatente.SEED", seed);
	                    intent.putExtra("it.theapp.quizpatente.MYID", currentUser.getId());
	                    intent.putExtra("it.theapp.quizpatente.CHALLENGERID", challengerId);
	                    intent.putExtra("it.theapp.quizpatente.SFIDA", true);
	                    
	                    Log.i(TAG,"startQuiz("+seed+")");
	                	startActivity(intent);
	                    
	                }
	                else {
	                	Toast.makeText(getApplicationContext(), "Errore nella REQUEST", Toast.LENGTH_SHORT).show();
	                }
	            }
	            // Cleared on every outcome, which marks that no dialog operation is pending.
	            dialog = null;
	            dialogAction = null;
	            dialogParams = null;
			}
		}).build();
	    // The full-screen flag is set on the built dialog's window before show, which hides the
	    // status bar while the dialog is open.
	    Window dialog_window = dialog.getWindow();
	    dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // Kept while the dialog is open and reset in the completion listener.
	    dialogAction = action;
	    dialogParams = params;
	    dialog.show();
	}
	

}
