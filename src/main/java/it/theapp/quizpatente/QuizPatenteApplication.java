/*
 * Holds application-wide state for the game and persists part of it. Session, friend and counter
 * fields are read and written through getters and setters, and setLoggedIn(false) clears the ones
 * bound to a user. onCreate sets up Parse, push and Parse's Facebook support. Bombs and coins live
 * in the "Inventory" shared preferences. The maximum level is kept both there and in a Parse
 * GameLevel object keyed by fbId: saveMaxLevel writes it locally and then updates or creates the
 * remote object, while loadMaxLevel reconciles the two by save time, so a logged-in user's level
 * is set only when the background query returns.
 */
package it.theapp.quizpatente;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.model.GraphUser;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.PushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class QuizPatenteApplication extends Application {
	static final String TAG = "QuizPatente";
	
	private static final String LOGGED_IN_KEY = "logged_in";
	private static final String CURRENT_FB_USER_KEY = "current_fb_user";
	private static final String FRIENDS_KEY = "friends";
	
	static final boolean IS_SOCIAL = true;
	
	public static int NEW_USER_COINS = 100;
	public static int NEW_USER_BOMBS = 5;
	public static int NUM_BOMBS_ALLOWED_IN_GAME = 3;

	// Facebook data
	private HashMap<Integer, String> friendsLevel;
	private List<GraphUser> selectedUsers;
	/**
	 * -1 is the value that setLoggedIn(false) restores.
	 */
	private int score = -1;
	private int bombs = 0;
	private int coins = 0;
	private int coinsCollected = 0;
	private int maxLevel = 0;
	/**
	 * parseMaxLevel and parseTime hold the remote object that loadMaxLevel read. lastSavedTime and
	 * lastSavedMaxLevel hold the local values it read. Because they are fields, the callbacks read
	 * them when they run, not when they are created.
	 */
	int parseMaxLevel=0;
	long parseTime=0;
	long lastSavedTime=0;
	int lastSavedMaxLevel =0;
	private boolean isDownloading = false;

	private boolean loggedIn = false;
	private GraphUser currentFBUser;
	private List<GraphUser> friends;

	private String fbAppID = null;
	private String lastQuizPatenteedID = null;
	private String lastQuizPatenteedName = null;
	private boolean hasDeniedFriendPermission = false;
	private FacebookRequestError gameFragmentFBRequestError = null;
	private List<JSONObject> invitableFriends;

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public HashMap<Integer, String> getFriendsLevel() {
		return friendsLevel;
	}

	public void setFriendsLevel(HashMap<Integer, String> friendsLevel) {
		this.friendsLevel = friendsLevel;
	}

	public List<GraphUser> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(List<GraphUser> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
	
	public int getBombs() {
		return bombs;
	}

	public void setBombs(int b) {
		this.bombs = b;
	}
	
	public int getMaxLevel() {
		return maxLevel;
	}

	public void setMaxLevel(int m) {
		this.maxLevel = m;
	}


	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public int getCoinsCollected() {
		return coinsCollected;
	}

	public void setCoinsCollected(int coinsCollected) {
		this.coinsCollected = coinsCollected;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
		// Logging out resets score to -1 and clears the user, the friends and the last id. The
		// last name and every other field keep their values.
		if(loggedIn == false) {
			setScore(-1);
			setCurrentFBUser(null);
			setFriends(null);
			setLastQuizPatenteedID(null);
		}
	}

	public GraphUser getCurrentFBUser() {
		return currentFBUser;
	}

	public void setCurrentFBUser(GraphUser currentFBUser) {
		this.currentFBUser = currentFBUser;
	}

	public List<GraphUser> getFriends() {
		return friends;
	}

	public ArrayList<String> getFriendsAsArrayListOfStrings() {
		ArrayList<String> friendsAsArrayListOfStrings = new ArrayList<String>();
		// Requires friends to be set, because iterating a null list throws NullPointerException.
		// Each friend becomes the text of its inner JSON object, in list order.
		Iterator<GraphUser> friendsIterator = friends.iterator();
		while(friendsIterator.hasNext()) {
			friendsAsArrayListOfStrings.add(friendsIterator.next().getInnerJSONObject().toString());
		}
		return friendsAsArrayListOfStrings;
	}
	public GraphUser getFriend(int i) {
		// Returns null when no list is set or when i is not below the list size.
		return (friends != null && friends.size() > i) ? friends.get(i) : null;
	}

	public void setFriends(List<GraphUser> friends) {
		this.friends = friends;
	}

	public String getLastQuizPatenteedID() {
		return lastQuizPatenteedID;
	}

	public void setLastQuizPatenteedID(String lastQuizPatenteedID) {
		this.lastQuizPatenteedID = lastQuizPatenteedID;
	}

	public String getLastQuizPatenteedName() {
		return lastQuizPatenteedName;
	}

	public void setLastQuizPatenteedName(String lastQuizPatenteedName) {
		this.lastQuizPatenteedName = lastQuizPatenteedName;
	}

	public boolean hasDeniedFriendPermission() {
		return hasDeniedFriendPermission;
	}

	public void setHasDeniedFriendPermission(boolean hdfp) {
		hasDeniedFriendPermission = hdfp;
	}

	public FacebookRequestError getGameFragmentFBRequestError() {
		return gameFragmentFBRequestError;
	}

	public void setGameFragmentFBRequestError(
			FacebookRequestError gameFragmentFBRequestError) {
		this.gameFragmentFBRequestError = gameFragmentFBRequestError;
	}

	public static String getLoggedInKey() {
		return LOGGED_IN_KEY;
	}
	public String getFBAppID() {
		return fbAppID;
	}

	public static String getCurrentFbUserKey() {
		return CURRENT_FB_USER_KEY;
	}

	public static String getFriendsKey() {
		return FRIENDS_KEY;
	}

	public List<JSONObject> getInvitableFriends() {
		return invitableFriends;
	}

	public void setInvitableFriends(List<JSONObject> invitableFriends) {
		this.invitableFriends = invitableFriends;
	}

	/**
	 * commit writes synchronously. inventorySavedTime is the marker loadInventory uses to tell a
	 * new user; lastSavedTime belongs to the saved level.
	 */
	public void saveInventory() {
    	// The private "Inventory" file is the one shared by the inventory and max-level methods.
    	// Here it stores only bombs, coins and the inventory time.
    	SharedPreferences prefs = getApplicationContext().getSharedPreferences("Inventory", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("bombs", getBombs());
        editor.putInt("coins", getCoins());
        editor.putLong("inventorySavedTime", System.currentTimeMillis());
        editor.commit();
	}
	
	public void loadInventory() {
		
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("Inventory", MODE_PRIVATE);
		// This local shadows the lastSavedTime field, which stays untouched here.
		long lastSavedTime = prefs.getLong("inventorySavedTime", 0);
		// Zero means no inventory was ever saved, so the user starts with NEW_USER_BOMBS and
		// NEW_USER_COINS (5 and 100). A saved level alone does not end the new-user state.
		if(lastSavedTime == 0) {
			// Nuovo utente
			setBombs(NEW_USER_BOMBS);
			setCoins(NEW_USER_COINS);
		} else {
			// A missing key reads as 0.
			setBombs(prefs.getInt("bombs", 0));
			setCoins(prefs.getInt("coins", 0));
		}
	}
	
	

	public void onCreate() {
		// fbAppID is read from resources before ParseFacebookUtils.initialize uses it at the end
		// of this method.
		fbAppID = getString(R.string.app_id);
		Log.d(TAG,"fbAppID = " + fbAppID);
		// Parse must be initialised before the push, installation and Facebook helpers below are
		// used.
		Parse.initialize(this, 
				getString(R.string.parse_app_id),
				getString(R.string.parse_client_key));
		Log.d(TAG,"parse_app_id = " + getString(R.string.parse_app_id));
		
		// Push notifications open MainActivity by default.
		PushService.setDefaultPushCallback(this, MainActivity.class);
		// Save the current installation.
		ParseInstallation.getCurrentInstallation().saveInBackground();
		ParseFacebookUtils.initialize(fbAppID);
		Log.d(TAG,"ParseFacebookUtils.initialize");
	}
	public void saveMaxLevel(final int maxLevel) {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("Inventory", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("maxLevel", maxLevel);
        // One timestamp is written both locally and to Parse, so loadMaxLevel can compare the two
        // copies.
        final long time = System.currentTimeMillis();
        editor.putLong("lastSavedTime", time);
       	// An empty id marks a save made with no user logged in, and loadMaxLevel never discards
       	// such a save as another user's.
       	if(currentFBUser != null) {
       		editor.putString("lastSavedId", currentFBUser.getId());
       	} else {
       		editor.putString("lastSavedId", "");
       	}
        editor.commit();
		// The in-memory level changes at once, without waiting for the remote save.
		setMaxLevel(maxLevel);
		Log.d("setMaxLevel",""+getMaxLevel());
        
		if(currentFBUser != null) {
			// Kept for the callback: the user may log out before the query returns.
			final String userId = currentFBUser.getId();
			ParseQuery<ParseObject> query = ParseQuery.getQuery("GameLevel");
			query.whereEqualTo("fbId", userId);
			query.findInBackground(new FindCallback<ParseObject>() {
			    public void done(List<ParseObject> levelList, ParseException e) {
			        if (e == null) {
			            Log.d("level", "Retrieved " + levelList.size() + " levels");
			            // Only the first matching object is updated. If the query finds none, a
			            // new one is created.
			            if(levelList.size() > 0) {
			            	// Aggiorno
				            Log.d("saveMaxLevel","Aggiorno livello");
			            	ParseObject gameLevel = levelList.get(0);
			            	gameLevel.put("maxLevel", maxLevel);
			            	gameLevel.put("lastSavedTime", time);
			            	gameLevel.put("fbId", userId);
				            // Save the level
				            gameLevel.saveInBackground();
			            } else {
			            	// Nuovo Utente
				            Log.d("saveMaxLevel","Nuovo livello");
			            	ParseObject gameLevel = new ParseObject("GameLevel");
			            	gameLevel.put("maxLevel", maxLevel);
			            	gameLevel.put("lastSavedTime", time);
			            	gameLevel.put("fbId", userId);
				            // Save the level
				            gameLevel.saveInBackground();
			            }
			        } else {
			            Log.d("level", "Error: " + e.getMessage());
			        }
			    }
			});	
		}
	}
	public void loadMaxLevel() {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("Inventory", MODE_PRIVATE);
		// Both values go into fields so the callbacks below can read them and push them to Parse.
		lastSavedTime = prefs.getLong("lastSavedTime", 0);
		Log.i(TAG,"lastSavedTime ="+"+"+lastSavedTime+"+");
		lastSavedMaxLevel = prefs.getInt("maxLevel", 0);
		Log.i(TAG,"lastSavedMaxLevel ="+"+"+lastSavedMaxLevel+"+");
		String lastSavedId = prefs.getString("lastSavedId", "");
		Log.i(TAG,"lastSavedId ="+"+"+lastSavedId+"+");
		if(currentFBUser != null) {
			Log.i(TAG,"logged: FBid ="+"+"+currentFBUser.getId()+"+");
			// For example, if user A saved level 4 and user B is now logged in, B's local values
			// are reset, so B starts at level 1 rather than taking A's level. An empty saved id is
			// kept.
			if(!lastSavedId.equals("") && !lastSavedId.equals(currentFBUser.getId())) {
				lastSavedTime = 0;
				lastSavedMaxLevel = 0;
				lastSavedId = "";
			}
		}
		// A time of 0 means nothing usable was saved locally, so the level starts at 1.
		if(lastSavedTime==0) {
			lastSavedMaxLevel =1;
		}
		Log.i(TAG,"lastSavedTime = " + lastSavedTime);
		Log.i(TAG,"lastSavedMaxLevel = " + lastSavedMaxLevel);
		Log.i(TAG,"lastSavedId = " + lastSavedId);
		// With a user logged in, maxLevel keeps its previous value until this query returns.
		if(currentFBUser != null) {
			// Kept for the callbacks: the user may log out before the queries return.
			final String userId = currentFBUser.getId();
			ParseQuery<ParseObject> query = ParseQuery.getQuery("GameLevel");
			query.whereEqualTo("fbId", userId);
			query.findInBackground(new FindCallback<ParseObject>() {
			    public void done(List<ParseObject> levelList, ParseException e) {
			        if (e == null) {
			        	// Retrieve
			            Log.d("level", "Retrieved " + levelList.size() + " levels");
			            if(levelList.size() > 0) {
		            		ParseObject gameLevel = levelList.get(0);
				            parseTime = gameLevel.getLong("lastSavedTime");
				            Log.i(TAG,"parseTime = " + parseTime);
				            parseMaxLevel = gameLevel.getInt("maxLevel");
				            Log.i(TAG,"parseMaxLevel = " + parseMaxLevel);
				            String fbId = gameLevel.getString("fbId");
				            Log.i(TAG,"fbId = " + fbId);

				            // The newer save wins and a tie goes to the local copy. For example, a
				            // local time of 2000 against a remote time of 1500 keeps the local
				            // level and writes it back to Parse.
				            if(lastSavedTime>=parseTime) {
				            	setMaxLevel(lastSavedMaxLevel);
				            	// Elimino PArse e metto il MaxLevel salvato
					            // QUERY
					            ParseQuery<ParseObject> query = ParseQuery.getQuery("GameLevel");
					            query.whereEqualTo("fbId", userId);
					            query.findInBackground(new FindCallback<ParseObject>() {
					                public void done(List<ParseObject> levelList, ParseException e) {
					                    if (e == null) {
					                    	// Retrieve
					                        Log.d("level", "Retrieved " + levelList.size() + " levels");
					                        if(levelList.size() > 0) {
						            			Log.d("loadMaxLevel","livello Aggiornato");
					                    		ParseObject gameLevel = levelList.get(0);
						            			// Writes the field values as they are when this
						            			// callback runs.
						            			gameLevel.put("maxLevel", lastSavedMaxLevel);
						            			gameLevel.put("lastSavedTime", lastSavedTime);
						            			gameLevel.put("fbId", userId);
							            		// Save the level
							            		gameLevel.saveInBackground();
					                        } else {
						            			Log.d("loadMaxLevel","livello Nuovo");
						            			ParseObject gameLevel = new ParseObject("GameLevel");
						            			gameLevel.put("maxLevel", lastSavedMaxLevel);
						            			gameLevel.put("lastSavedTime", lastSavedTime);
						            			gameLevel.put("fbId", userId);
							            		// Save the level
							            		gameLevel.saveInBackground();
					                        }
					                    } else {
					                        Log.d("level", "Error: " + e.getMessage());
					                    }
					                }
					            }); 				            	
				            	
				            } else {
				            	// Parse is newer: its level is adopted and copied into the local
				            	// preferences together with this user's id, so the next load sees
				            	// matching times.
				            	setMaxLevel(parseMaxLevel);
				            	// Elimino sharePrefe e metto quello di Parse
				            	SharedPreferences prefs = getApplicationContext().getSharedPreferences("Inventory", MODE_PRIVATE);
				            	SharedPreferences.Editor editor = prefs.edit();
				            	editor.putInt("maxLevel", parseMaxLevel);
				            	editor.putLong("lastSavedTime", parseTime);
				            	editor.putString("lastSavedId", userId);
				            	editor.commit();
					            
				            }
			            } else {
			            	// salvo su Parse il maxLevel esistente
			            	setMaxLevel(lastSavedMaxLevel);
			            	Log.i(TAG,"Niente su PARSE");
				            Log.i(TAG,"lastSavedMaxLevel = " + lastSavedMaxLevel);
				            Log.i(TAG,"setMaxLevel = " + getMaxLevel());
			            	ParseObject gameLevel = new ParseObject("GameLevel");
			            	gameLevel.put("maxLevel", lastSavedMaxLevel);
			            	gameLevel.put("lastSavedTime", lastSavedTime);
			            	gameLevel.put("fbId", userId);
				            // Save the level
				            gameLevel.saveInBackground();
			            }
			        } else {
			            // On a query error this path never calls setMaxLevel.
			            Log.d("level", "Error: " + e.getMessage());
			        }
			    }
			});
		} else {
			// With no user logged in, the local value is applied right away.
			setMaxLevel(lastSavedMaxLevel);
			Log.i(TAG,"lastSavedMaxLevel = " + lastSavedMaxLevel);
            Log.i(TAG,"setMaxLevel = " + getMaxLevel());
		}		

	}

}
