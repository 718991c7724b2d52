/*
 * Lets the user pick one Facebook friend to challenge, under an ad banner. onCreate adds the
 * FriendPickerFragment once, or finds it again after recreation, then attaches error, done and
 * filter listeners and sets single selection; onStart loads its data. The filter drops friends
 * whose installed field is true, a field requested through the extras written by
 * populateParameters. On Done the selection is stored in the application, and the first friend's
 * id goes back to the caller as CHALLENGERID with RESULT_FIRST_USER.
 */
package it.theapp.quizpatente;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PickFriendsActivity extends FragmentActivity{
	
	private AdView mAdView;
	private WebDialog dialog = null;
	private String  dialogAction  = null;
    private Bundle  dialogParams  = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.pick_friends_activity);
	    
	    mAdView = (AdView) findViewById(R.id.adViewFriends);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    FragmentManager fm = getSupportFragmentManager();
	    System.out.println("Friendpicker STARTED");
	    
	    
	        // After recreation the fragment manager has already restored the picker into its
	        // container, so it is looked up rather than added, which would stack a second one.
	        if (savedInstanceState == null) {
	             // First time through, we create our fragment programmatically.
	            Bundle args = getIntent().getExtras();
	            friendPickerFragment = new FriendPickerFragment(args);
	            fm.beginTransaction().add(R.id.friend_picker_fragment, friendPickerFragment).commit();
	        } else {
	          friendPickerFragment = (FriendPickerFragment) fm.findFragmentById(R.id.friend_picker_fragment);
	        }
	        
	        // Listeners are attached on every onCreate, restored or not, because each anonymous
	        // listener refers to this activity instance.
	        friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
	        	@Override
	            public void onError(PickerFragment<?> fragment, FacebookException error) {
	                PickFriendsActivity.this.onError(error);
	            }
	        });

	        friendPickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
	            @Override
	            public void onDoneButtonClicked(PickerFragment<?> fragment) {
	            	
	            	QuizPatenteApplication application = (QuizPatenteApplication) getApplication();
	            	application.setSelectedUsers(friendPickerFragment.getSelection()); //SALVA UTENTI SELEZIONATI IN APPLICATION
	            	// Only the first selected friend's id is returned, since the picker is
	            	// single-select. With nothing selected the activity stays open and shows an
	            	// alert, though the empty selection has already been stored in the
	            	// application.
	            	if(friendPickerFragment.getSelection().size()>0){
	            		Intent intent = new Intent();
	            		intent.putExtra("it.theapp.quizpatente.CHALLENGERID", friendPickerFragment.getSelection().get(0).getId());
	            		setResult(RESULT_FIRST_USER, intent);
	            		finish();
	            	}else showAlertDialog();
	                
	            }
	        });
	        
	        //IMPOSTA FILTRO: ESCLUDE I FRIENDS CHE GIA USANO L'APP
	        friendPickerFragment.setFilter(new PickerFragment.GraphObjectFilter<GraphUser>() {
	        	@Override
	            public boolean includeItem(GraphUser graphObject) {
	        		Log.i("FriendPickeFragment",graphObject.toString());
	        	
	                // A friend is kept when the map has no installed key or its value is false; a
	                // friend with installed true is left out.
	                return !graphObject.asMap().containsKey("installed")|| !(Boolean) graphObject.asMap().get("installed");
	            }
	        });
	        
	        friendPickerFragment.setTitleText("Scegli un amico");
	        friendPickerFragment.setDoneButtonText("Vai");
	      	
	        friendPickerFragment.setMultiSelect(false);
	       
	}
	
	private void showAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Devi scegliere un amico!")
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
		
		alert.show();
		// The message view is looked up after show(), since the dialog creates its views when
		// shown; only then can it be centered.
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		
	}
	
	@Override
	protected void onPause() {
	    mAdView.pause();
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    mAdView.resume();
	}
	
	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
	    mAdView.destroy();
	    super.onDestroy();
	}
	
	/**
	 * Reports an error as a short toast and a log line, both prefixed with ERRORE:.
	 */
	private void onError(Exception error) {
        String text = "ERRORE:" + error.getMessage();
        Log.e("PickFriendsActivity", text);
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

	
	@Override
    protected void onStart() {
		Log.i("Pickfriends","onstart");
        super.onStart();
        // Data are loaded each time the activity starts, using the fragment set up in onCreate;
        // any exception from logging the application's friends or from the load goes to onError
        // instead of escaping onStart.
        try {
        	QuizPatenteApplication application = (QuizPatenteApplication) getApplication();
        	Log.i("Pickfriends","application");
        	Log.i("Pickfriends",application.getFriends().toString());
            friendPickerFragment.loadData(false);
        } catch (Exception ex) {
            onError(ex);
        }
    }
	
	/**
	 * Writes into a caller's intent the extras that onCreate hands to FriendPickerFragment as its
	 * arguments; the keys follow the library's argument names. The ExtraFields value asks for the
	 * installed field read by the filter.
	 */
	public static void populateParameters(Intent intent, String userId, boolean multiSelect, boolean showTitleBar) {
        intent.putExtra("com.facebook.widget.FriendPickerFragment.UserId", userId);
        intent.putExtra("com.facebook.widget.FriendPickerFragment.MultiSelect", multiSelect);
        intent.putExtra("com.facebook.widget.PickerFragment.ShowTitleBar", showTitleBar);
        intent.putExtra("com.facebook.widget.PickerFragment.ExtraFields", "installed");
    }
	
	  FriendPickerFragment friendPickerFragment;  
}
