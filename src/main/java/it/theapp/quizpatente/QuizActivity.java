/*
 * Runs a 40-question, 30-minute true/false quiz drawn from the database by the seed in the intent.
 * The current question number lives only in textViewNumero; the navigation and answer handlers
 * read it to index the quiz and store VERO or FALSO in the matching Quesito. Correggi, pressed by
 * hand or by the timer at expiry, checks for gaps and then shows the interstitial, whose closing
 * or absence leads to correggiDopoAd. That method scores the quiz and either records a challenge
 * and sends the result as an app request, or saves the result and may raise the max level, before
 * ResultActivity opens.
 */
package it.theapp.quizpatente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Quiz a tempo: mostra le domande una alla volta, corregge le risposte
 * e salva o invia il risultato.
 */
public class QuizActivity extends Activity {
	
	public static final String EXTRA_RESULT = "it.theapp.quizpatente.RESULT";
    private static final String TAG = "QuizActivity";
	
    private CountDownTimer timer;
    private WebDialog dialog = null;
   	private String  dialogAction  = null;
    private Bundle  dialogParams  = null;
    /**
     * Number of correct answers, computed in correggiDopoAd and read again by the request callback
     * when it opens ResultActivity.
     */
    private int counter_ok=0;
    /**
     * time and seed come from the intent and are sent back in the challenge result data; seed also
     * selects the quiz.
     */
    private long time;
    private long seed;
    private String myid;
    private String challengerid;
    private boolean isSfida;
    private int level;
    /**
     * Shared by all handlers; its Quesito objects hold the answers, and it is passed whole to
     * ResultActivity in the quiz extra.
     */
    Quiz quiz;
	private AdView mAdView;
    private InterstitialAd interstitial;
    private QuizPatenteApplication application;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_quiz);
		
		mAdView = (AdView) findViewById(R.id.adViewQuiz);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		loadInterstitial();
		
		application = (QuizPatenteApplication) getApplication();
		
		Intent intent = getIntent();
		// Absent extras fall back to 0, null or false; isSfida chooses the grading branch in
		// correggiDopoAd.
		time = intent.getLongExtra("it.theapp.quizpatente.TIME", 0);
		System.out.println("TIME da intent = "+time);
		seed = intent.getLongExtra("it.theapp.quizpatente.SEED", 0);
		System.out.println("SEED da intent = "+seed);
		myid = intent.getStringExtra("it.theapp.quizpatente.MYID");
		System.out.println("MYID da intent = "+myid);
		challengerid = intent.getStringExtra("it.theapp.quizpatente.CHALLENGERID");
		System.out.println("CHALLENGERID da intent = "+challengerid);
		isSfida = intent.getBooleanExtra("it.theapp.quizpatente.SFIDA", false);
		System.out.println("SFIDA da intent = "+isSfida);
		level = intent.getIntExtra("it.theapp.quizpatente.LEVEL", 0);
		System.out.println("LEVEL da intent = "+level);
		
		DataBaseHelper2 db = new DataBaseHelper2(this); 
		quiz = db.getQuiz_Questions(seed); //estrae quiz con seed   
		
		Button indietro = (Button)findViewById(R.id.buttonIndietro);
		indietro.setEnabled(false);
		System.out.println("buttonIndietro ok");
		
        // The displayed number is 1-based and is the only record of the current question; every
        // handler parses it back and uses n-1 as the index.
        String numero = "1";
	    TextView tv = (TextView)findViewById(R.id.textViewNumero);
	    tv.setText(numero);
	    	
        String domanda = quiz.getQuesito(0).getBase().getAsserzione();
        TextView textViewBase = (TextView)findViewById(R.id.textViewBase);
        textViewBase.setText(domanda);
        textViewBase.setGravity(Gravity.CENTER);
	        
        String img = (quiz.getQuesito(0).getBase().getImg());
        // Drawable names come from the image file name: a value like abc.jpg becomes ic_abc;
        // getIdentifier returns 0 when no such drawable exists.
        img = "ic_"+img;
        String imgname = img.replace(".jpg","");
        ImageView imageView = (ImageView)findViewById(R.id.imageViewSegnale);
        Resources resources = getResources(); 
        final int resId = resources.getIdentifier(imgname, "drawable", getPackageName());
        imageView.setImageResource(resId);
	        
	        
        String opzione = quiz.getQuesito(0).getOpzione().getAsserzione();
        TextView textViewOpzione = (TextView)findViewById(R.id.textViewOpzione);
        textViewOpzione.setText(opzione);
        textViewOpzione.setGravity(Gravity.CENTER);
		
		// Counts down 30 minutes (1,800,000 ms) in one-second ticks.
		timer = new CountDownTimer(1800000, 1000) {

		     public void onTick(long millisUntilFinished) {
		         // Shows minutes and seconds without padding: 754,000 ms left is 754 s, so 12
		         // minutes and 34 seconds, shown as 12:34.
		         TextView countdown = (TextView)findViewById(R.id.textViewCountdown);
		         countdown.setText(millisUntilFinished / 1000 / 60
                 + ":" + millisUntilFinished / 1000 % 60);
		         
		     }

		     // Only this callback writes 00:00, which correggi treats as expiry, so the quiz is
		     // graded even with unanswered questions.
		     public void onFinish() {
		         TextView countdown = (TextView)findViewById(R.id.textViewCountdown);
		         countdown.setText("00:00");
		         Button buttonCorreggi = (Button)findViewById(R.id.buttonCorreggi);
		         boolean eseguito = buttonCorreggi.performClick();
		         System.out.println("callOnClick - Correggi= "+eseguito);
		     }
		  }.start();
	}
	
	/**
	 * The interstitial starts loading as the quiz opens so it may be ready at grading time; its
	 * listener's onAdClosed is what continues to correggiDopoAd after the ad.
	 */
	public void loadInterstitial() {
		// Create an ad.
		    interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id_interstitial));

		    // Create ad request.
		    AdRequest adRequest = new AdRequest.Builder().build();
		    // Begin loading your interstitial.
		    interstitial.loadAd(adRequest);
		    Log.d(TAG, "loading Interstitial");

			// Set Ad Listener to use the callbacks below
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.d(TAG,"onAdLoaded");
				}


				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
					Log.d(TAG,message);
				}


				@Override
				public void onAdClosed() {
					correggiDopoAd();
				}
			});
	}
	
	
	/**
	 * Either shows the ready ad, leaving grading to onAdClosed, or grades straight away, so
	 * grading does not wait on an ad that did not load.
	 */
	public void displayInterstitial() {
		// Show the ad if it's ready. Otherwise go straight to the correction.
		Log.d(TAG,"interstitial.isLoaded() = "+interstitial.isLoaded());
		if (interstitial.isLoaded()) {
			Log.d(TAG,"show interstitial");
			interstitial.show();
		}else {
			correggiDopoAd();
		}
	}
	
	
	/**
	 * Maps the ad library's error codes to log text; any other code gives an empty string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch(errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
	
	
	@Override
	protected void onPause() {
	    // The banner follows the activity: paused before super.onPause and resumed after
	    // super.onResume.
	    mAdView.pause();
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    mAdView.resume();
	}
	
	/** Called before the activity is destroyed; a quiz that is left is not graded by its timer. */
	@Override
	protected void onDestroy() {
	    timer.cancel();
	    mAdView.destroy();
	    super.onDestroy();
	}
	
	/**
	 * Advances from the number shown, capped at 40: going from 39 to 40 shows quiz index 39,
	 * disables Avanti and reveals Correggi. Beyond the cap nothing changes.
	 */
	public void getNextQuestion(View v) {
		
		 TextView tv = (TextView)findViewById(R.id.textViewNumero);
		
		 int n = Integer.parseInt(tv.getText().toString());
	        
	        if(n<40) {
	        	n=n+1;
	        	tv.setText(Integer.toString(n));
	        	
	        	Button indietro = (Button)findViewById(R.id.buttonIndietro);
	        	indietro.setEnabled(true);
	        	Button avanti = (Button)findViewById(R.id.buttonAvanti);
	        	if(n==40) avanti.setEnabled(false);
	        
	        	// The quiz must hold at least 40 quesiti, since index 39 is reached here.
	        	String domanda = quiz.getQuesito(n-1).getBase().getAsserzione();
	        	TextView textViewBase = (TextView)findViewById(R.id.textViewBase);
	        	textViewBase.setText(domanda);
	        	
	        	String img = (quiz.getQuesito(n-1).getBase().getImg());
	        	img = "ic_"+img; 
	        	String imgname = img.replace(".jpg","");
	        	
				ImageView imageView = (ImageView)findViewById(R.id.imageViewSegnale);
				Resources resources = getResources(); 
		        final int resourceId = resources.getIdentifier(imgname, "drawable", getPackageName());
		        imageView.setImageResource(resourceId);
	        	
	        	String opzione = quiz.getQuesito(n-1).getOpzione().getAsserzione();
	        	TextView textViewOpzione = (TextView)findViewById(R.id.textViewOpzione);
	        	textViewOpzione.setText(opzione);
	        	
	        	// Button colours mirror the stored answer: empty leaves both grey, VERO turns Vero
	        	// green, FALSO turns Falso red.
	        	String risposta = quiz.getQuesito(n-1).getRisposta();
	        	Button buttonvero = (Button)findViewById(R.id.buttonVero);
	        	Button buttonfalso = (Button)findViewById(R.id.buttonFalso);
	        	if(risposta.equals("")){
	        		buttonvero.setBackgroundColor(Color.LTGRAY);
	        		buttonfalso.setBackgroundColor(Color.LTGRAY);
	        	}else if(risposta.equals("VERO")){
	        		buttonvero.setBackgroundColor(Color.GREEN);
	        		buttonfalso.setBackgroundColor(Color.LTGRAY);
	        	}else if(risposta.equals("FALSO")){
	        		buttonvero.setBackgroundColor(Color.LTGRAY);
	        		buttonfalso.setBackgroundColor(Color.RED);
	        	}
	        	
	        	// Correggi is made visible and enabled only here, on reaching question 40.
	        	if(n==40){
	        		Button buttonCorreggi = (Button)findViewById(R.id.buttonCorreggi);
	        		buttonCorreggi.setVisibility(View.VISIBLE);
	        		buttonCorreggi.setEnabled(true);
	        	}
	        	
	        	
	        	
	        }
	}
	
	
	/**
	 * Mirror of getNextQuestion: steps back down to 1, disabling Indietro there and re-enabling
	 * Avanti, and restores the text, image and answer colours of that question.
	 */
	public void getPrevQuestion(View v) {
		
		 TextView tv = (TextView)findViewById(R.id.textViewNumero);
		
		 int n = Integer.parseInt(tv.getText().toString());
	        
	        if(n>1) {
	        	n=n-1;
	        	tv.setText(Integer.toString(n));
	        	
	        	Button indietro = (Button)findViewById(R.id.buttonIndietro);
	        	if(n==1) indietro.setEnabled(false);
	        	Button avanti = (Button)findViewById(R.id.buttonAvanti);
	        	avanti.setEnabled(true);
	        
	        	String domanda = quiz.getQuesito(n-1).getBase().getAsserzione();
	        	TextView textViewBase = (TextView)findViewById(R.id.textViewBase);
	        	textViewBase.setText(domanda);
	        	
	        	String img = (quiz.getQuesito(n-1).getBase().getImg());
	        	img = "ic_"+img; 
	        	String imgname = img.replace(".jpg","");
	        	
					ImageView imageView = (ImageView)findViewById(R.id.imageViewSegnale);
					Resources resources = getResources(); 
			        final int resourceId = resources.getIdentifier(imgname, "drawable", getPackageName());
			        imageView.setImageResource(resourceId);
	        	
	        	String opzione = quiz.getQuesito(n-1).getOpzione().getAsserzione();
	        	TextView textViewOpzione = (TextView)findViewById(R.id.textViewOpzione);
	        	textViewOpzione.setText(opzione);
	        	
	        	String risposta = quiz.getQuesito(n-1).getRisposta();
	        	Button buttonvero = (Button)findViewById(R.id.buttonVero);
	        	Button buttonfalso = (Button)findViewById(R.id.buttonFalso);
	        	if(risposta.equals("")){
	        		buttonvero.setBackgroundColor(Color.LTGRAY);
	        		buttonfalso.setBackgroundColor(Color.LTGRAY);
	        	}else if(risposta.equals("VERO")){
	        		buttonvero.setBackgroundColor(Color.GREEN);
	        		buttonfalso.setBackgroundColor(Color.LTGRAY);
	        	}else if(risposta.equals("FALSO")){
	        		buttonvero.setBackgroundColor(Color.LTGRAY);
	        		buttonfalso.setBackgroundColor(Color.RED);
	        	}
	        	
	        	
	        }
	}
	
	/**
	 * Records VERO for the question shown and recolours the buttons; a later tap on either button
	 * overwrites the answer.
	 */
	public void setVero(View v) {
		TextView tv = (TextView)findViewById(R.id.textViewNumero);
		int n = Integer.parseInt(tv.getText().toString());
		Button buttonvero = (Button)findViewById(R.id.buttonVero);
    	buttonvero.setBackgroundColor(Color.GREEN);
    	Button buttonfalso = (Button)findViewById(R.id.buttonFalso);
    	buttonfalso.setBackgroundColor(Color.LTGRAY);
    	
    	quiz.getQuesito(n-1).setVero();
	}
	
	/**
	 * Same as setVero but stores FALSO and colours Falso red.
	 */
	public void setFalso(View v) {
		TextView tv = (TextView)findViewById(R.id.textViewNumero);
		int n = Integer.parseInt(tv.getText().toString());
		Button buttonfalso = (Button)findViewById(R.id.buttonFalso);
    	buttonfalso.setBackgroundColor(Color.RED);
    	Button buttonvero = (Button)findViewById(R.id.buttonVero);
    	buttonvero.setBackgroundColor(Color.LTGRAY);
    	
    	quiz.getQuesito(n-1).setFalso();
	}
	
	/**
	 * Handler for Correggi, also reached through performClick when the timer ends.
	 */
	public void correggi(View v) {
		
		// controllare che tutte le risposte siano state date - solo se il tempo non e scaduto
		TextView textViewCountdown = (TextView)findViewById(R.id.textViewCountdown);		
		// Blocks only when some answer is missing and time remains; once the countdown shows 00:00
		// the quiz goes to grading as it is.
		if(!checkRisposte() && !textViewCountdown.getText().equals("00:00")){
			   
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage("Devi rispondere a tutte le domande!")
		               .setCancelable(false)
		               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                   }
		               });
		        AlertDialog alert = builder.create();
				
				alert.show();
				TextView messageText = (TextView)alert.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				
			
		} else {
			displayInterstitial();
		}
		
		
					
	}
	
	//richiamato alla chiusura dell'ad, o subito se l'ad non e caricato
	public void correggiDopoAd(){
		 // The timer is cancelled first so onFinish cannot press Correggi again after grading has
		 // begun.
		 timer.cancel();
			
		 counter_ok = 0; 
			// A point is scored when the stored answer equals the option's value; unanswered items
			// keep an empty answer.
			for(int i=0;i<quiz.getCount();i++){
				Domanda opz = quiz.getQuesito(i).getOpzione();
				String risposta = quiz.getQuesito(i).getRisposta();
				String valore = opz.getValore();
				if(risposta.equals(valore)) counter_ok++;
			}
			System.out.println("Risposte corrette = "+counter_ok);
			
			if(isSfida){
 	     	   TextView countdown = (TextView)findViewById(R.id.textViewCountdown);
 	     	   // The remaining time is taken from the countdown text as shown, for example 12:34,
 	     	   // or 00:00 after expiry; it is stored and sent as chTime.
 	     	   String timeToFinish = (String) countdown.getText();
 	     	   System.out.println("timeToFinish="+timeToFinish);
 	     	   
 	     	   //AGGIORNAMENTO DB
 	     	   DataBaseHelper2 db = new DataBaseHelper2(this); 
 	     	   // The challenge row is updated with the score and remaining time before the request
 	     	   // is sent.
 	     	   System.out.println("Aggiornamento SFIDA ="+db.updateMySfida(time, seed, myid, counter_ok, timeToFinish));
 	     	   
			// In a challenge ResultActivity is opened only by the request callback, after the
			// request succeeds.
			sendResult(timeToFinish, counter_ok);
			}else{
				//CONTROLLA ED AGGIORNA MAXLEVEL
				int lastLevel = application.getMaxLevel();
				// The next level is unlocked only when playing the highest level reached and
				// scoring more than 35, that is at least 36 of 40.
				if(level == lastLevel && counter_ok>35){ //se devo aggiornare maxlevel
					System.out.println("Livello "+level+ "superato");
					application.saveMaxLevel(level+1);
				}
				
				
				
				// ResultActivity receives the score and the whole quiz with its answers, and
				// finish() then removes this activity from the back stack.
				Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
	     	   intent.putExtra(EXTRA_RESULT, counter_ok);
	     	   intent.putExtra("quiz", quiz);
	     	   //SALVA RISULTATO IN DB
				DataBaseHelper2 db = new DataBaseHelper2(this); 
				// Stored as wrong then correct answers: 37 correct gives 3 and 37.
				System.out.println("Inserimento ="+db.insertResult(40-counter_ok, counter_ok, level, 'N'));
				
				System.out.println("start ResultActivity");
				startActivity(intent);
				finish();
			}
	}
	
	
	/**
	 * Returns false at the first question whose answer is still empty, logging its 1-based number;
	 * true only if all are answered.
	 */
	private boolean checkRisposte(){
		boolean ok = true;
		for(int i=0;i<quiz.getCount();i++){
			if(quiz.getQuesito(i).getRisposta().equals("")){
				System.out.println("Non hai risposto alla domanda n. "+(i+1));
				ok = false;
				break;
			}
		}
		return ok;
	}
	
	/**
	 * Sends the score to the challenger named by CHALLENGERID as an app request carrying JSON
	 * data.
	 */
	private void sendResult(String chTime, int chPoints) {
	    Bundle params = new Bundle();
	    params.putString("message", "Ho finito ed ho fatto "+chPoints+" punti!");
	    params.putString("to", challengerid);	    
	    params.putString("frictionless","1");  //frictionless mode enabled for doing in game things without user UI
	    // Every value is quoted as a string: time 5, seed 7, chTime 12:34 and 37 points give tipo
	    // RISPOSTA, time 5, seed 7, chTime 12:34, chPoints 37, each value in quotes.
	    String dataString = "{\"tipo\":\"RISPOSTA\",\"time\":\""+time+"\",\"seed\":\""+seed+"\",\"chTime\":\""+chTime+"\",\"chPoints\":\""+chPoints+"\"}";
	    params.putString("data",dataString);
	    showDialogWithoutNotificationBar("apprequests",params);
	  }
	
	private void showDialogWithoutNotificationBar(String action, Bundle params) {
	 System.out.println("ApplicationContext = "+getApplicationContext());
	 System.out.println("Session = "+Session.getActiveSession());
	 System.out.println("action = "+action);
		// Uses the currently active Facebook session; the outcome comes back only through the
		// completion listener.
		dialog = new WebDialog.Builder(this, Session.getActiveSession(), action, params)
	       .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	           @Override
	           public void onComplete(Bundle values, FacebookException error) {
	            System.err.println("richiesta INVIATA");
	               // A cancelled dialog and any other error only show a toast and leave the quiz
	               // open; a reply without a request id is also treated as failure.
	               if (error != null) {
	                   if (error instanceof FacebookOperationCanceledException) {
	                       Toast.makeText(getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
	                       
	                   } else {
	                       Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
	                   }
	               } else {
	                   final String requestId = values.getString("request");
	                   
	                   Log.i(TAG,"requestId SENT="+requestId);
	                   if (requestId != null) {
	                       Toast.makeText(getApplicationContext(), "Risultato inviato", Toast.LENGTH_SHORT).show();
	                       
	                       Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
	                       intent.putExtra(EXTRA_RESULT, counter_ok);
	                       intent.putExtra("quiz", quiz);
	                       System.out.println("start ResultActivity");
	                       startActivity(intent);
	                       finish();
	                   } else {
	                       Toast.makeText(getApplicationContext(), "Errore nell'invio RISULTATO", Toast.LENGTH_SHORT).show();
	                   }
	               }

	               // The dialog state is cleared after every outcome, success or failure.
	               dialog = null;
	               dialogAction = null;
	               dialogParams = null;
	           }
	       })
	       .build();
	 
	    System.err.println("dialog.build = OK");
	    // The window is made fullscreen before show() so the dialog appears without the
	    // notification bar.
	    Window dialog_window = dialog.getWindow();
	    dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    dialogAction = action;
	    dialogParams = params;
	    dialog.show();
	    System.err.println("dialog.show = OK");
	    
	    
	}
	
	
}
