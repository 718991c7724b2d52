/*
 * Builds an action-bar submenu that lists up to three installed apps, picked by package name, and
 * shares the current correct-answer count through the one the user taps. onPrepareSubMenu rebuilds
 * the items from the package manager each time the submenu opens and registers this object as
 * their click listener. onMenuItemClick matches the tapped item by its title and hands off to an
 * email compose intent, an SMS view intent or a Facebook feed dialog. risposteOK is shared state:
 * it must be set through setRisposteOK before a tap, because each message reads it at that moment.
 * The constructor's context is cast to Activity on every share, so it must be an Activity.
 */
package it.theapp.quizpatente;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.List;

@SuppressLint("NewApi") public class AppPickActionProvider extends ActionProvider
                                                        implements MenuItem.OnMenuItemClickListener{

    /**
     * Used for the package manager, for toasts and for the Activity casts in onMenuItemClick.
     */
    Context mContext;
    /**
     * Score placed in every share message; it stays 0 until setRisposteOK is called.
     */
    private int risposteOK=0;
    
    public AppPickActionProvider(Context context) {
        super(context);
        mContext = context;
    }
    
	public int getRisposteOK() {
		return risposteOK;
	}

	public void setRisposteOK(int risposteOK) {
		this.risposteOK = risposteOK;
	}

	/**
     * This is called to create action view for the ActionProvider.
     *
     * @return the view for action.
     */
    @Override
    public View onCreateActionView() {
        Log.d(this.getClass().getSimpleName(), "onCreateActionView");

        // Returning no action view, together with hasSubMenu returning true, makes the framework
        // show the submenu built in onPrepareSubMenu instead.
        return null;
    }

    /**
     * This is called to do the default behavior of this ActionProvider.
     *
     * @return whether action is performed.
     */
    @SuppressLint("NewApi")
	@Override
    public boolean onPerformDefaultAction() {
            Log.d(this.getClass().getSimpleName(), "onPerformDefaultAction");

            return super.onPerformDefaultAction();
    }
    
    /**
     * Returns true for default implementation.
     */
    @Override
    public boolean hasSubMenu() {
            Log.d(this.getClass().getSimpleName(), "hasSubMenu");

            // Always true, so the framework calls onPrepareSubMenu before the submenu is shown.
            return true;
    }

    /**
     * This is called to prepare the sub-menu for this ActionProvider.
     *
     * @param subMenu the sub-menu to prepare.
     */
    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
            Log.d(this.getClass().getSimpleName(), "onPrepareSubMenu");

            // Cleared first because this runs on each opening; without it, items from earlier
            // openings would pile up.
            subMenu.clear();
            
            final PackageManager packageManager = mContext.getPackageManager() ;
	        List<ApplicationInfo> applicationList =
	                  packageManager.getInstalledApplications(PackageManager.GET_ACTIVITIES);
	        // listo di lunghezza 3:
	        // 1) FB - com.facebook.katana
	        // 2) GMail - com.google.android.gm
	        // 3) Messaggi - com.android.mms
	        int j=0;
	        // Stops after LIST_LENGTH matches or at the end of the list, whichever comes first; if
	        // none of the three packages is installed, the submenu stays empty.
	        for(int i=0; (i< applicationList.size()) && (j<LIST_LENGTH);i++) {
	            ApplicationInfo application = applicationList.get(i);
	        
	            if(((application.packageName.equals("com.facebook.katana")) ||
	            (application.packageName.equals("com.google.android.gm")) ||
	            (application.packageName.equals("com.android.mms")) )
	            ) {
	            		 // The index i in the installed-app list is both the item id and its
	            		 // order, so items keep package-manager order; matches at indices 4 and 17
	            		 // get ids 4 and 17.
	            		 subMenu.add(0,i,i,packageManager.getApplicationLabel(application))
		             	.setIcon(application.loadIcon(packageManager))
		             	.setOnMenuItemClickListener(this);
	             j++;        	            	
	            }
	        }
    }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		// Dispatch depends on the label the package manager returned for each app; a title that
		// matches none of the three strings does nothing but still reports the click as handled.
		if (item.getTitle().equals("Gmail")){
    		Activity activity=(Activity)mContext;
    		sendGmail(activity,"Esame Patente concluso!","Ho appena finito ed ho fatto "+risposteOK+"!");
		} else if (item.getTitle().equals("Messaggi")){
				Activity activity=(Activity)mContext;
				sendSms(activity, "Esame Patente concluso! Ho appena finito ed ho fatto "+risposteOK+"!");
		} else if (item.getTitle().equals("Facebook")){
					Activity activity=(Activity)mContext;
					publishFeedDialog(activity); 
		} 
		 // Returning true marks the click as consumed, so the menu does no further handling of it.
		 return true;
	}
	
	/**
	 * Upper bound on submenu entries, checked by the loop in onPrepareSubMenu.
	 */
	static final int LIST_LENGTH = 3;
	public void sendGmail(Activity activity,String subject,String message_text ) {
		Intent intent = new Intent();
		
        // Targets one compose activity by explicit class name; if it is absent, startActivity
        // throws ActivityNotFoundException, which is caught below and shown as a toast.
        intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message_text);
        try {
        	activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
		    Toast.makeText(mContext, "Invio email fallito, riprova più tardi!", Toast.LENGTH_LONG).show();
		    ex.printStackTrace();        
        }    
	}
	
	public void sendSms(Activity activity,String message_text) {
		// ACTION_VIEW with this MIME type and the sms_body extra asks the messaging app to open a
		// draft prefilled with message_text.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", message_text); 
		sendIntent.setType("vnd.android-dir/mms-sms");
        try {
        	activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
		    Toast.makeText(mContext, "Invio SMS fallito, riprova più tardi!", Toast.LENGTH_LONG).show();
		    ex.printStackTrace();
        }    
	}
	
	private void publishFeedDialog(Activity activity) {
	    Bundle params = new Bundle();
	    params.putString("name", "Esame Patente Concluso!");
	    params.putString("caption", "Prova anche tu...");
	    params.putString("description", "Ho appena finito ed ho fatto "+risposteOK+"!");
	    params.putString("link", "http://www.quiz.example");
	    params.putString("picture", "http://www.quiz.example/images/quiz.jpg");

	    // Uses whatever Facebook session is active at call time and shows the feed dialog with the
	    // params above.
	    WebDialog feedDialog = (
	        new WebDialog.FeedDialogBuilder(activity,
	            Session.getActiveSession(),
	            params))
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	            @Override
	            public void onComplete(Bundle values,
	                FacebookException error) {
	                // Success counts only when the result bundle carries a post_id; without one
	                // the post is reported as cancelled. Cancellation arriving as an exception
	                // subtype is checked before the generic error branch.
	                if (error == null) {
	                    final String postId = values.getString("post_id");
	                    if (postId != null) {
	                        Toast.makeText(mContext,
	                            "Post ok!",
	                            Toast.LENGTH_SHORT).show();
	                    } else {
	                        Toast.makeText(mContext, 
	                            "Post annullato", 
	                            Toast.LENGTH_SHORT).show();
	                    }
	                } else if (error instanceof FacebookOperationCanceledException) {
	                    Toast.makeText(mContext, 
	                        "Publish cancelled", 
	                        Toast.LENGTH_SHORT).show();
	                    } else {
	                        Toast.makeText(mContext, 
	                            "Error posting story", 
	                            Toast.LENGTH_SHORT).show();
	                    }
	                }

	            })
	        .build();
	    feedDialog.show();
	}
}
