/*
 * Runs the app's main screen: a Facebook login, friend loading, and sending and receiving quiz
 * challenges as Facebook app requests. When the session reports opened, a me request is sent,
 * followed by a batch that loads friends and invitable friends and looks up friends' game levels
 * in Parse, and the results are stored on QuizPatenteApplication. A challenge is sent with a time
 * and seed stored in the shared time and seed fields; on success it is recorded through
 * DataBaseHelper2 and QuizActivity is started with the same values. An incoming request id is read
 * from the launch URI in onActivityCreated and handled only once the session reports opened. That
 * request is then fetched, stored or applied, and deleted.
 */
package it.theapp.quizpatente;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {
	/**
	 * Log tag for most log lines; a few calls pass the literal class name or other tags directly.
	 */
	private static final String TAG = "MainFragment";	
    /**
     * Raw JSON entries from /me/invitable_friends, each limited to id, first_name and picture;
     * rebuilt on every successful response and handed to the application.
     */
    private List<JSONObject> invitableFriends;
    /**
     * Request code for the friend picker; onActivityResult branches on the result code, not on
     * this value.
     */
    private static final int PICK_FRIENDS_ACTIVITY = 1;
    private ImageButton inviteButton;
    private ImageButton pickFriendsButton;
    private Button challengeButton;
    private TextView userInfoTextView;
    /**
     * Relays fragment lifecycle calls and activity results to the Facebook SDK, which tracks the
     * active session and invokes callback on state changes.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Graph user from the me request; set in onSessionStateChange, cleared on logout, and its id
     * and name go into stored challenges and quiz intents.
     */
    private GraphUser currentUser;
    /**
     * First id from the launch URI's request_ids parameter; set to null as soon as it has been
     * handed to getRequestData.
     */
    private String requestId;
	/**
	 * While a web dialog is showing, these three hold it with its action and parameters; every
	 * completion path resets them to null.
	 */
	private WebDialog dialog = null;
	private String dialogAction = null;
	private Bundle dialogParams = null;
    /**
     * friendsMap maps Facebook id to GraphUser and supplies the recipient's name when a sent
     * challenge is stored; friendsLevel maps a max level to the first friend id seen with it.
     */
    private List<GraphUser> friends;
    private HashMap<String, GraphUser> friendsMap = new HashMap<String, GraphUser>();
    private HashMap<Integer, String> friendsLevel = new HashMap<Integer, String>();
    private QuizPatenteApplication application;
	/**
	 * Shared between the send methods and the dialog callbacks: time is the send time in
	 * milliseconds, seed comes from a Random seeded with it. getRequestData overwrites both with
	 * the values parsed from an incoming request.
	 */
	Long time = null;
	Long seed = null;
	String challengerId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d("MainFragment", "onCreate()");
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
        // The cast requires the host activity's application to be QuizPatenteApplication, or it
        // throws ClassCastException.
        application = (QuizPatenteApplication) getActivity().getApplication();

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d("MainFragment", "onCreateView()");
        View view = inflater.inflate(R.layout.activity_main, container, false);
        
        LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
        // Makes the login flow start from this fragment, so its result comes back through
        // onActivityResult and on to uiHelper.
        authButton.setFragment(this);
        // user_friends is the permission fetchUserInformationAndLogin checks before adding the
        // friends and invitable-friends requests to its batch.
        authButton.setReadPermissions(Arrays.asList("user_location", "user_birthday", "user_likes", "user_friends"));
        
        // The invite and pick-friends buttons are made visible or invisible in
        // onSessionStateChange according to the session state.
        inviteButton = (ImageButton) view.findViewById(R.id.inviteButton);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });
        
        pickFriendsButton = (ImageButton) view.findViewById(R.id.pickFriendsButton);
        pickFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPickFriends();
            }
        });
        
        userInfoTextView = (TextView) view.findViewById(R.id.userInfoTextView);
    	Log.i(TAG, "userInfoTextView OK");

        return view;
    }
    
    /**
     * The SDK calls this on every session transition; it only logs and delegates to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	Log.e(TAG, "StatusCallback");
        	Log.e(TAG, "session = " + session.toString());
        	Log.e(TAG, "state = " + state.toString());
        	if (exception != null) {
            	Log.e(TAG, "exception = " + exception.toString());
        	}
            onSessionStateChange(session, state, exception);
        }
    };

    
	@Override
	public void onResume() {
		super.onResume();
    	Log.i(TAG, "onRESUME()");
		
        Uri intentUri2 = getActivity().getIntent().getData();
    	Log.i(TAG, "intentUri2=" + intentUri2);
        
        // Propagate a closed session state to the UI
        Session session = Session.getActiveSession();
        // Only a closed session is pushed to the UI here; opened states reach onSessionStateChange
        // through callback.
        if (session != null) {
        	if (session.isClosed()){
            	Log.d(TAG, "onSessionStateChange@RESUME");
            	Log.d(TAG, "session.isOpened() = " + session.isOpened());
            	Log.d(TAG, "session.isClosed() = " + session.isClosed());
                onSessionStateChange(session, session.getState(), null);
            }
        }
        uiHelper.onResume();
    }
	    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	Log.i(TAG, "onActivityCreated");
        
        // Read the incoming request id from the launch URI
    	Log.i(TAG, "getActivity: " + getActivity());
    	Log.i(TAG, "getIntent: " + getActivity().getIntent());
    	Log.i(TAG, "getData: " + getActivity().getIntent().getData());
        Uri intentUri = getActivity().getIntent().getData();
    	Log.i(TAG, "intentUri=" + intentUri);
    	if (intentUri != null) {
            String requestIdParam = intentUri.getQueryParameter("request_ids");
            if (requestIdParam != null) {
                // request_ids can hold several comma-separated ids; only the first is kept, so
                // "111,222" yields "111".
                String array[] = requestIdParam.split(",");
                requestId = array[0];
            	Log.i(TAG, "Request id on ActivityCreated: " + requestId);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    	Log.i(TAG, "onActivityResult");
    	Log.i(TAG, "requestCode = " + requestCode);
    	Log.i(TAG, "resultCode = " + resultCode);
        
    	// 1 equals Activity.RESULT_FIRST_USER, a code the launched activity sets itself, distinct
    	// from RESULT_OK (-1); the extra it carries names the friend to challenge.
    	if (resultCode == 1){
    		challengerId = data.getStringExtra("it.theapp.quizpatente.CHALLENGERID");
    		System.out.println("challengerId da RESULT = " + challengerId);
    		// challengerId is also stored in the field, because the dialog callback in
    		// showDialogWithoutNotificationBar puts it in the quiz intent.
    		sendDirectChallenge(challengerId);
    	}
    	

    }

    @Override
    public void onPause() {
    	Log.i(TAG, "onPause()");
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
    	Log.i(TAG, "onDestroy()");
        super.onDestroy();
        
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	Log.i(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
    
    /**
     * Reacts to session transitions with two independent checks: an opened session with a pending
     * incoming request fetches it, and any opened state reloads user data and shows the buttons; a
     * closed state clears user data instead.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	Log.e(TAG, "onSessionStateChange");
    	Log.e(TAG, "requestId = " + requestId);

    	Log.e(TAG, "session = " + session.toString());
    	Log.e(TAG, "state = " + state);
    	if (exception != null) {
        	Log.e(TAG, "exception = " + exception);
    	}
        
        if (state.isOpened()  && requestId != null) {
            Context context = getActivity().getApplicationContext();
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, "Richiesta in ingresso", duration);
            toast.show();

        	getRequestData(requestId);
        	// Cleared right away so later opened transitions, such as a token update, which also
        	// counts as opened, do not fetch the same request again.
        	requestId = null;
        }
    	
        if (state.isOpened()) {
        	Log.i(TAG, "Logged in...");
            inviteButton.setVisibility(View.VISIBLE);
            pickFriendsButton.setVisibility(View.VISIBLE);

        	// The me request is asynchronous; the user is stored and the friend batch started only
        	// when a non-null user comes back.
        	Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                	Log.i(TAG, "user=" + user);
                	currentUser = user;
                	if (user != null) {
                		application.setCurrentFBUser(user);
                    	fetchUserInformationAndLogin();
                	}
                }
            }).executeAsync();

        } else if (state.isClosed()) {
        	Log.e(TAG, "Logged out...");
            // Logout hides the buttons and nulls the user, friends and invitable friends kept on
            // the application, so none of them remain for a later login.
            inviteButton.setVisibility(View.INVISIBLE);
            pickFriendsButton.setVisibility(View.INVISIBLE);
        	currentUser = null;
        	application.setCurrentFBUser(null);
        	application.setFriends(null);
        	application.setInvitableFriends(null);
            
        }
    }

    /**
     * Builds three labeled lines separated by blank lines; String.format renders a missing
     * birthday or locale as the text "null".
     */
    private String buildUserInfoDisplay(GraphUser user) {
        StringBuilder userInfo = new StringBuilder("");

        userInfo.append(String.format("Name: %s\n\n", 
            user.getName()));

        userInfo.append(String.format("Birthday: %s\n\n", 
            user.getBirthday()));

        userInfo.append(String.format("Locale: %s\n\n", 
            user.getProperty("locale")));
        return userInfo.toString();
    }
    
    
    /**
     * Opens a requests dialog for one recipient who already uses the app, carrying a SFIDA
     * payload. On success it stores the challenge for each returned recipient and opens the quiz.
     */
    private void sendChallengeDialog() {
        Bundle params = new Bundle();
        params.putString("message", "Riesci a battermi?");
        
    	time = System.currentTimeMillis();
    	System.out.println("time = " + time.toString());
    	// The seed depends only on the time, so the same time always gives the same seed.
    	Random s = new Random(time); 
    	seed = s.nextLong();
    	System.out.println("seed =" + seed);
    	// time and seed are written as JSON strings, which is why getRequestData reads them with
    	// getString and then Long.parseLong.
    	String data = "{\"tipo\":\"SFIDA\",\"time\":\""+ time +"\",\"seed\":\""+seed +"\"}";
        params.putString("data", data);
        params.putString("maxRecipients", "1");
        params.putString("filters","app_users");
        
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(getActivity(),
                Session.getActiveSession(),
                params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                        FacebookException error) {
                    	
                    	if (error == null) {
                            // The dialog returns the new request id under "request" and the
                            // recipients under indexed keys to[0], to[1] and so on.
                            String requestId = values.getString("request");
                        	Log.i(TAG,"requestId SENT=" + requestId);
                        	// Scans indices 0 to 49; with maxRecipients set to 1 only to[0] is
                        	// expected to be filled.
                        	for (int i=0;i<50;i++){
                        		String to = values.getString("to["+i+"]");
                        		if (to != null) {
                        		    DataBaseHelper2 myDbHelper2 = new DataBaseHelper2(getActivity());
                        			// Stores the other player's id and name before the local
                        			// user's, the same argument order getRequestData uses on the
                        			// receiving side.
                        			myDbHelper2.insertSfida(time, seed, to, (friendsMap.get(to)).getName(), currentUser.getId(), currentUser.getName());

                            		Log.i(TAG,"to["+i+"]="+to);
                        		}
                        		
                        	}
                            // Without an error, a missing request id is treated as a cancellation.
                            if (requestId != null) {
                                Context context = getActivity().getApplicationContext();
                                int duration = Toast.LENGTH_SHORT;
                                Toast toast = Toast.makeText(context, "Richiesta inviata", duration);
                                toast.show();
                                
                                // Starts the quiz as challenger with the same time and seed that
                                // went into the request data.
                                Intent intent = new Intent(getActivity(), QuizActivity.class);
                            	intent.putExtra("it.theapp.quizpatente.TIME", time);
                            	intent.putExtra("it.theapp.quizpatente.SEED", seed);
                            	intent.putExtra("it.theapp.quizpatente.MYID", currentUser.getId());
                            	intent.putExtra("it.theapp.quizpatente.SFIDA", true);
                            	Log.i(TAG,"startQuiz(" + seed + ")");
                                startActivity(intent);

                            } else {
                                Context context = getActivity().getApplicationContext();
                                int duration = Toast.LENGTH_SHORT;
                                Toast toast = Toast.makeText(context, "Richiesta annullata", duration);
                                toast.show();
                            }
                    	} else {
                    		// A user cancel gets the cancel toast; any other SDK failure gets the
                    		// retry-later toast.
                    		if (error instanceof FacebookOperationCanceledException) {
                                Context context = getActivity().getApplicationContext();
                                int duration = Toast.LENGTH_SHORT;
                                Toast toast = Toast.makeText(context, "Richiesta annullata", duration);
                                toast.show();
                    		} else {
                                Context context = getActivity().getApplicationContext();
                                int duration = Toast.LENGTH_SHORT;
                                Toast toast = Toast.makeText(context, "Riprova pi\371 tardi", duration);
                                toast.show();
                    			
                    		}
                    	}
                    	
                    }

                })
                .build();
            requestsDialog.show();

    }
    
    /**
     * Builds a SFIDA payload like sendChallengeDialog but addresses it to one given user id, and
     * shows it through showDialogWithoutNotificationBar, whose callback reads the time and seed
     * fields set here.
     */
    private void sendDirectChallenge(String challenger){
        Bundle params = new Bundle();
        params.putString("message", "Riesci a battermi?");

    	time = System.currentTimeMillis();
    	System.out.println("time = " + time.toString());
    	Random s = new Random(time); 
    	seed = s.nextLong();
    	System.out.println("seed =" + seed);
    	String data = "{\"tipo\":\"SFIDA\",\"time\":\""+ time +"\",\"seed\":\""+seed +"\"}";
        params.putString("data", data);
    	
        // The recipient is preset in the parameters, so the dialog does not ask for one.
        params.putString("to", challenger);
        params.putString("frictionless","1");
        
        showDialogWithoutNotificationBar("apprequests", params);

    }
    
    
    /**
     * Sends a plain invite, without challenge data, to friends who do not use the app yet; the
     * second dialog variant only shows a toast on completion.
     */
    private void sendInvite(){
        Bundle params = new Bundle();
        params.putString("message", "Ho appena giocato a QuizPatente! Provalo!");
        params.putString("filters","app_non_users");
        
        showDialogWithoutNotificationBar2("apprequests", params);

    }
    
    /**
     * Sends a message-only request with no data payload through the challenge dialog variant.
     */
    private void sendResult(){
        Bundle params = new Bundle();
        params.putString("message", "Ho finito ed ho fatto 1000 punti!");
        params.putString("frictionless","1");
        
        showDialogWithoutNotificationBar("apprequests", params);

    }
    

    
	/**
	 * Builds a full-screen web dialog for the given action. On success it records the first
	 * recipient as a challenge and starts QuizActivity with the current time, seed and
	 * challengerId fields. On an error it shows a toast.
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params){
    	
    	Log.e(TAG, "showDialogWithoutNotificationBar");
    	
        // Create the Web Dialog
        dialog = new WebDialog.Builder(getActivity(), Session.getActiveSession(), action, params)
        
        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
            	if (error != null) {
            		if (error instanceof FacebookOperationCanceledException) {
                        Context context = getActivity().getApplicationContext();
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, "Richiesta annullata", duration);
                        toast.show();
            		} else {
                        Context context = getActivity().getApplicationContext();
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, "Riprova pi\371 tardi", duration);
                        toast.show();
            			
            		}
            	} else {
                    // Only to[0] is read here, so at most one recipient is recorded.
                    String requestId = values.getString("request");
                	Log.i(TAG,"requestId SENT=" + requestId);

                	String to = values.getString("to["+0+"]");
                	if (to != null) {
                	    DataBaseHelper2 myDbHelper2 = new DataBaseHelper2(getActivity());
                		myDbHelper2.insertSfida(time, seed, to, (friendsMap.get(to)).getName(), currentUser.getId(), currentUser.getName());

                		Log.i(TAG,"to["+0+"]="+to);
                	}
                	
                    // Here a missing request id without an error shows an error toast, not the
                    // cancel toast that sendChallengeDialog uses.
                    if (requestId != null) {
                        Context context = getActivity().getApplicationContext();
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, "Richiesta inviata", duration);
                        toast.show();
                        
                        Intent intent = new Intent(getActivity(), QuizActivity.class);
                    	intent.putExtra("it.theapp.quizpatente.TIME", time);
                    	intent.putExtra("it.theapp.quizpatente.SEED", seed);
                    	intent.putExtra("it.theapp.quizpatente.MYID", currentUser.getId());
                    	intent.putExtra("it.theapp.quizpatente.CHALLENGERID", challengerId);
                    	intent.putExtra("it.theapp.quizpatente.SFIDA", true);
                    	Log.i(TAG,"startQuiz(" + seed + ")");
                        startActivity(intent);
                        
                    } else {
                        Context context = getActivity().getApplicationContext();
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, "Errore nella richiesta", duration);
                        toast.show();
                        
                    }
            	}
        		
            	// Reset on every outcome, so a non-null dialog field means a dialog is still
            	// showing.
            	dialog = null;
            	dialogAction = null;
            	dialogParams = null;

			}

           

        })
        .build();

        // Setting FLAG_FULLSCREEN on the dialog's own window before show hides the status bar
        // while it is open.
        Window dialog_window = dialog.getWindow();
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   

        dialogAction = action;
        dialogParams = params;
        dialog.show();
    }
    
	/**
	 * Same dialog setup as showDialogWithoutNotificationBar, but completion only shows a toast,
	 * with no database write and no quiz.
	 */
	private void showDialogWithoutNotificationBar2(String action, Bundle params){
    	
    	Log.e(TAG, "222:showDialogWithoutNotificationBar2");
    	
        // Create the Web Dialog
        dialog = new WebDialog.Builder(getActivity(), Session.getActiveSession(), action, params)
        
        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
            	if (error != null) {
            		if (error instanceof FacebookOperationCanceledException) {
                        Context context = getActivity().getApplicationContext();
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, "Richiesta annullata", duration);
                        toast.show();
            		} else {
                        Context context = getActivity().getApplicationContext();
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, "Riprova pi\371 tardi", duration);
                        toast.show();
            			
            		}
            	} else {
                    // Success is assumed whenever no error comes back, whether or not a request id
                    // was returned.
                    Context context = getActivity().getApplicationContext();
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(context, "Richiesta inviata", duration);
                    toast.show();
                    
            	}
        		
            	dialog = null;
            	dialogAction = null;
            	dialogParams = null;

			}

           

        })
        .build();

        Window dialog_window = dialog.getWindow();
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   

        dialogAction = action;
        dialogParams = params;
        dialog.show();
    }
    

    /**
     * Fetches an incoming app request by id and parses its from, to and data fields. A SFIDA
     * stores the challenge and starts the quiz as the challenged player. A RISPOSTA updates the
     * stored challenge with the challenger's score. The request is deleted only when no fetch or
     * parsing error occurred.
     */
    private void getRequestData(final String inRequestId) {
    	Log.i(TAG, "GETREQUESTDATA");
    	
        // A GET on the request id returns the request object with its from, to and data fields.
        Request request = new Request(Session.getActiveSession(), inRequestId, null, HttpMethod.GET, new Request.Callback() {

            public void onCompleted(Response response) {
            	// The screen was left: the request stays on the server for a later launch.
            	if (getActivity() == null) return;
            	GraphObject graphObject = response.getGraphObject();
                FacebookRequestError error = response.getError();
                boolean processError = false;
                String message = "Richiesta in ingresso";
                // Defaults used when fields are missing; this local challengerId hides the field
                // of the same name.
                String myId  = "", myName = "", challengerId = "", challengerName  = "", request_type= "", chTime = "";
                int chPoints  = 0;
                if (graphObject != null) {
                    Log.d(TAG, "getRequestData -> graphObject != null: " + graphObject.toString());
                    // Both to and data must be present to parse; otherwise only an error from the
                    // response marks the fetch as failed.
                    if ((graphObject.getProperty("to") != null) && (graphObject.getProperty("data") != null)) {
                    	Log.d(TAG, "getRequestData -> graphObject.getProperty(to) != null");
                    	Log.d(TAG, "getRequestData -> graphObject.getProperty(data) != null");
                        try {
                        	
                            JSONObject innerObject = graphObject.getInnerJSONObject();
                        	Log.d(TAG, "innerObject -> " + innerObject.toString());
                        	JSONObject jobj = innerObject.getJSONObject("to");
                        	Log.d(TAG, "jobj -> " + jobj.toString());
                            myId = jobj.getString("id");
                        	Log.d(TAG, "user_id -> " + myId);
                            myName = jobj.getString("name");
                        	Log.d(TAG, "user_name -> " + myName);
                        	JSONObject jobjfrom = innerObject.getJSONObject("from");
                        	Log.d(TAG, "jobjfrom -> " + jobjfrom.toString());
                            challengerId = jobjfrom.getString("id");
                        	Log.d(TAG, "challengerId -> " + challengerId);
                            challengerName = jobjfrom.getString("name");
                        	Log.d(TAG, "challengerName -> " + challengerName);
                            // The data field is itself a JSON string and is parsed a second time,
                            // for example {"tipo":"SFIDA","time":"…","seed":"…"} as built by the
                            // send methods.
                            JSONObject dataObject = new JSONObject((String) graphObject.getProperty("data"));
                            Log.d(TAG, "dataObject -> " + dataObject.toString());
                            request_type = dataObject.getString("tipo");
                            Log.d(TAG, "request_type -> " + request_type);

                            String request_seed = dataObject.getString("seed");
                            Log.d(TAG, "request_seed -> " + request_seed);
                            // Overwrites the shared seed and time fields with the sender's values,
                            // which the quiz intent and database calls below use.
                            seed = Long.parseLong(request_seed);
                            Log.d(TAG, "seed -->" + seed);
                            
                            String request_time = dataObject.getString("time");
                            Log.d(TAG, "request_time -> " + request_time);
                            time = Long.parseLong(request_time);
                            Log.d(TAG, "time -->" + time);

                            JSONObject fromObject = (JSONObject) graphObject.getProperty("from");                            
                            String sender = fromObject.getString("name");
                        	// Only SFIDA and RISPOSTA change the message; a RISPOSTA also carries
                        	// chTime as a string and chPoints as an int.
                        	if (request_type.equals("SFIDA")){
                        		message = sender+" ti ha sfidato";
                        	} else if (request_type.equals("RISPOSTA")){
                        		chTime = dataObject.getString("chTime");
                        		Log.d(TAG, "chTime -> " + chTime);
                        		chPoints  = dataObject.getInt("chPoints");
                        		Log.d(TAG, "chPoints -> " + chPoints);
                            	message = sender+" ha terminato";
                        	}
                        } catch (JSONException e) {
                            processError = true;
                            message = "Error getting request info";
                        }
                    } else if (error != null) {
                        processError = true;
                        message = "Error getting request info";
                    } else {
                    	Log.d(TAG, "getRequestData -> graphObject.getProperty(data) == null");
                    }
                } else if (error != null) {
                    processError = true;
                    message = "Error getting request info";
                }
                
                System.out.println("message = " + message);
                // The toast is shown in every outcome, with the default message when no type
                // matched.
                Context context = getActivity().getApplicationContext();
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context, message, duration);
                toast.show();
                
                // If no graph object and no error came back, request_type stays empty, so neither
                // type matches, but the request is still deleted.
                if (!processError) {
            	    DataBaseHelper2 myDbHelper2 = new DataBaseHelper2(getActivity());
                    Log.i(TAG, "SFIDA OK ");

                    System.out.println("request_type = " + request_type);
                    System.out.println("request_type.equals(\"SFIDA\") = " + request_type.equals("SFIDA"));
                    System.out.println("request_type == \"SFIDA\" = " + (request_type == "SFIDA"));
                    
                    if (request_type.equals("SFIDA")){
                    // The sender is stored as the other player and the local recipient as the
                    // user, mirroring the sender's own insert.
                    boolean sfida = myDbHelper2.insertSfida(time, seed, challengerId, challengerName, myId, myName);
                    Log.i(TAG, "SFIDA INSERITA DA REQUEST = " + sfida);
                    
    	        	// Starts the quiz as the challenged player with the sender's time and seed and
    	        	// both player ids.
    	        	Intent intent = new Intent(getActivity(), QuizActivity.class);
    		        intent.putExtra("it.theapp.quizpatente.TIME", time);
    		        intent.putExtra("it.theapp.quizpatente.SEED", seed);
               	    intent.putExtra("it.theapp.quizpatente.MYID", myId);
            	    intent.putExtra("it.theapp.quizpatente.CHALLENGERID", challengerId);
            	    intent.putExtra("it.theapp.quizpatente.SFIDA", true);
    	        	Log.i(TAG,"startQuiz(" + seed + ")");
    	            startActivity(intent);
    	            
                    } else if (request_type.equals("RISPOSTA")) {
                    	// Updates the stored challenge that matches the time, seed and both ids
                    	// with the other player's points and time.
                    	boolean sfida = myDbHelper2.updateChallengerSfida(time, seed, myId, challengerId, chPoints, chTime);
                        Log.i(TAG, "SFIDA AGGIORNATA DA REQUEST = " + sfida);
                        myDbHelper2.displaySfide();
                    }
                    
                    // Removes the request from the server once handled, so the same id cannot be
                    // fetched and applied again.
                    deleteRequest(inRequestId);
                }
            }
        });
        Request.executeBatchAsync(request);
    }
    
   /**
    * Deletes one app request by id; the toast uses the application context, so it works even if
    * the fragment is detached, and appears whether or not the deletion succeeded.
    */
   private void deleteRequest(String inRequestId) {
    	System.out.println("TRY TO DELETE REQUEST " + inRequestId);
        Request request = new Request(Session.getActiveSession(), inRequestId, null, HttpMethod.DELETE, new Request.Callback() {
			public void onCompleted(Response response) {
	    		System.out.println("REQUEST DELETED");
                Context context = application.getApplicationContext();
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, "Richiesta cancellata", duration);
                toast.show();
            }
        });
        Request.executeBatchAsync(request);
    }
    
   /**
    * Lists the user's pending app requests and sends a separate DELETE for each id in the data
    * array. A JSONException stops the loop, so ids after the failing entry are not deleted.
    */
   private void deleteALLRequest() {
	    	
	    	Request request = new Request(Session.getActiveSession(), "/me/apprequests", null, HttpMethod.GET, new Request.Callback() {
	    		public void onCompleted(Response response) {
	    			
	    			Log.i(TAG, "APPREQUEST =" + response);
	    			GraphObject gobj = response.getGraphObject();
	    			Log.i(TAG, "GOBJ.requestId =" + gobj.getProperty(requestId));
	    			Log.i(TAG, "GOBJ.id =" + gobj.getProperty("id"));
	    			JSONObject jobj = gobj.getInnerJSONObject();
	    			Log.i(TAG, "JOBJ=" + jobj.toString());

	    			try {
		    			Log.i(TAG, "DATA=" + jobj.get("data"));
		    			
		    			JSONArray jarray = jobj.getJSONArray("data");
		    			for (int i=0;i<jarray.length();i++){
		    				Log.i(TAG, "ARRAY(" + i + ")=" + jarray.get(i));
			    			JSONObject jobj2 = jarray.getJSONObject(i);
			    			String reqid = jobj2.get("id").toString();
			    			Log.i(TAG, "jobj2.get(\"id\")=" + reqid);
			                deleteRequest(reqid);
		    			}
        				
					} catch (JSONException e) {
						e.printStackTrace();
					}
	                
	            }
	
	        });
	        request.executeAsync();
    	
    }
    
    /**
     * Runs only for an open session. It batches an invitable-friends request and a friends request
     * (each only with the user_friends permission) plus a me request, and runs them in one
     * asynchronous batch.
     */
    private void fetchUserInformationAndLogin(){
        final Session session = Session.getActiveSession();
    	if (session != null && session.isOpened()) {
        	// Asks the application to load the local user's max level before the friend data
        	// arrives.
        	application.loadMaxLevel();
        	RequestBatch requestBatch = new RequestBatch();
            System.out.println("verifico \"user_friends\" = " + session.getPermissions().contains("user_friends"));
            if (session.getPermissions().contains("user_friends")){
            	
                Request invitableFriendsRequest = Request.newGraphPathRequest(session, "/me/invitable_friends", new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                        	Log.e(TAG, "invitable_friends KO " + error.toString());
                        } else if (session == Session.getActiveSession() && response != null) {
                            JSONArray dataArray = (JSONArray)response.getGraphObject().getProperty("data");
                            invitableFriends = new ArrayList<JSONObject>();
                        	// An empty list is still stored on the application, replacing any
                        	// earlier one.
                        	if (dataArray.length()>0){
                                for (int i = 0; i < dataArray.length(); ++i) {
                                	invitableFriends.add(dataArray.optJSONObject(i));
                                }
	                        	Log.e(TAG, "invitable friend = " + dataArray.length());
                        	} else {
	                        	Log.e(TAG, "invitable friend VUOTO");
                        	}
                        	application.setInvitableFriends(invitableFriends);
                        }
                    }
                });
        
	            Bundle invitableParams = new Bundle();
	            // Limits the returned fields to what the invite UI reads: id, first name and
	            // picture.
	            invitableParams.putString("fields", "id,first_name,picture");
	            invitableFriendsRequest.setParameters(invitableParams);
	            requestBatch.add(invitableFriendsRequest);
            }
    
            System.out.println("verifico \"user_friends\" = " + session.getPermissions().contains("user_friends"));
            if (session.getPermissions().contains("user_friends")){
	            Request friendsRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
	        
	                @Override
	                public void onCompleted(List<GraphUser> users, Response response) {
	                    FacebookRequestError error = response.getError();
	                    if (error != null) {
	                        Log.e(TAG, "user_friends KO " + error.toString());
	                    } else if (session == Session.getActiveSession()) {
	                        friends = users;
	                        application.setFriends(users);
	        
	                        // friendsMap is never cleared, so ids from earlier loads stay mapped
	                        // alongside the new ones.
	                        for (GraphUser gu : users){
	                        	String id = gu.getId();
	                        	friendsMap.put(id, gu);
	                        }
		                    Log.e(TAG, "user_friends = " + users.size());
	                        // Looks up the GameLevel Parse objects whose fbId belongs to one of
	                        // the friends just loaded.
	                        ParseQuery<ParseObject> query = ParseQuery.getQuery("GameLevel");
	                        String[] friendsIds = new String[friends.size()];
	                        int i = 0;
	                        for (GraphUser gu : friends){
	                        	friendsIds[i] = gu.getId();
	                        	i++;
	                        }
	
	                        query.whereContainedIn("fbId", Arrays.asList(friendsIds));
	                        query.findInBackground(new FindCallback<ParseObject>() {
	                          public void done(List<ParseObject> parseFriends, ParseException e) {
	                              if (e == null) {
	                              Log.d("parseFriends", "Retrieved " + parseFriends.size() + " parseFriends");
		                              for (int p=0;p<parseFriends.size();p++){
		                            	  ParseObject gameLevel = parseFriends.get(p);
		                            	  int maxLevel = gameLevel.getInt("maxLevel");
		                            	  String fbId = gameLevel.getString("fbId");
		                            	  // Keyed by level, so only the first friend seen at each
		                            	  // level is kept: levels 3, 5, 3 for ids A, B, C give
		                            	  // {3:A, 5:B}. The map is not cleared between loads, so
		                            	  // earlier entries stay.
		                            	  if (!friendsLevel.containsKey(maxLevel)){
		                                	  Log.d("putFriend:","maxLevel=" +maxLevel+" - fbId=" + fbId);
		                            		  friendsLevel.put(maxLevel, fbId);
		                            	  }
		                              }
		                              // An empty result leaves whatever level map the application
		                              // already has.
		                              if (friendsLevel.size() > 0){
		                            	  application.setFriendsLevel(friendsLevel);
		                              }
		                              
	                              } else {
	                              Log.d("parseFriends", "Error: " + e.getMessage());
	                              }
	                          }
	                        });
	        
	                    }
	                }
	            });
	        
	            Bundle params = new Bundle();
	            params.putString("fields", "name,first_name,last_name,picture");
	            friendsRequest.setParameters(params);
	            requestBatch.add(friendsRequest);
            }            
            
            // The me request refreshes the application's user as part of the same batch.
            Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
                  @Override
                  public void onCompleted(GraphUser user, Response response) {
                      FacebookRequestError error = response.getError();
                      if (error != null) {
                          Log.e(TAG, error.toString());
                      } else if (session == Session.getActiveSession()) {
                          application.setCurrentFBUser(user);
                      }
                  }

            });
            
            requestBatch.add(meRequest);

            // Runs after every request in the batch has completed; it only logs whether the
            // session is still open.
            requestBatch.addCallback(new RequestBatch.Callback()  {
                  @Override
                  public void onBatchCompleted(RequestBatch batch)  {
        	            if(session.isOpened()) {
        		            Log.e(TAG, "request FRIENDS OK");
        	            } else {
        		            Log.e(TAG, "ERRORE request FRIENDS");
        	            }
                  }
            });
            requestBatch.executeAsync();
    	}
        
    }
      
    private void onClickPickFriends(){
    	startPickFriendsActivity();
    }

    /**
     * Links the Facebook user to Parse unless the current Parse user is already linked. After a
     * successful login it queries the Parse users whose fbId is among the loaded friends.
     */
    private void saveUserToParse(GraphUser fbUser, Session session) {
    	Log.e(TAG, "session.getAccessToken() present = " + (session.getAccessToken() != null));
    	Log.e(TAG, "session.getExpirationDate() = " + session.getExpirationDate());
    	Log.e(TAG, "fbUser.getId() = " + fbUser.getId());
    	ParseUser currentUser = ParseUser.getCurrentUser();
    	if (currentUser != null && ParseFacebookUtils.isLinked(currentUser)) {
        	Log.e(TAG, "DO NOTHING!");
        	Log.e(TAG, "currentUser = " + currentUser);
    	} else {
        	Log.e(TAG, "fbUser.getId() = " + fbUser.getId());
        	Log.e(TAG, "sessionPARSE = " + session);
        	Log.e(TAG, "Session.getActiveSession() = " + Session.getActiveSession());
	    	// Logs in to Parse with the Facebook id, access token and expiry from the given
	    	// session.
	    	ParseFacebookUtils.logIn(fbUser.getId(), session.getAccessToken(), session.getExpirationDate(), new LogInCallback() {
	            @Override
	            public void done(ParseUser parseUser, ParseException err) {
		        	Log.e(TAG, "Session.getActiveSession() = " + Session.getActiveSession());
		        	Log.e(TAG, "ParseException = " + err);
	                if (parseUser != null) {
	                    if (parseUser.isNew()) {
	                          Log.e(TAG, "ParseUser created.");
	              		} else {
	              			Log.e(TAG, "User exists in Parse. Pull their values: " + parseUser);
	              		}
	                    // The friend query runs only if the friends list has already been loaded
	                    // onto the application.
	                    if (application.getFriends() != null){
	
		    	              List<String> friendsList = new ArrayList<String>();
	
		    					// Loop through friends and add them to an ArrayList
	
		    					for (GraphUser user : application.getFriends()) {
	
		    					  Log.d(TAG, "User friend ID: " + user.getId());
	
		    					  friendsList.add(user.getId());
	
		    					}
	
		    					// Construct a ParseUser query that will find friends whose
	
		    					// facebook ids are contained in the current user's friend list.
	
		    					ParseQuery<ParseUser> friendQuery = ParseQuery.getUserQuery();
	
		    					friendQuery.whereContainedIn("fbId", friendsList);
	
		    					// find will return a list of ParseUsers that are friends
	
		    					// with the current user
	
		    					List<ParseUser> friendUsers;
								try {
									// find() runs synchronously on the thread that delivers the
									// login callback.
									friendUsers = friendQuery.find();
		    					
			    					Log.d(TAG, "friendUsers: " + friendUsers.size());
	
			    					for (ParseUser object : friendUsers) {
	
			    						friendUsers.toString();
	
			    					}
								} catch (ParseException e) {
									e.printStackTrace();
								}
	                    	}
	
	                } else {
	                    // Reached when parseUser is null; the message is read from the
	                    // ParseException passed to the callback.
	                    Log.d(TAG, "User was not saved to Parse: " + err.getMessage());
	                }
	            }
	       });
    	}
    }

    /**
     * Launches the friend picker for a result, which comes back through onActivityResult.
     */
    private void startPickFriendsActivity() {
        Intent intent = new Intent(getActivity(), PickFriendsActivity.class);
        System.out.println("startActivityForResult1");
        startActivityForResult(intent, PICK_FRIENDS_ACTIVITY);
        System.out.println("startActivityForResult2");
    }

    
}
