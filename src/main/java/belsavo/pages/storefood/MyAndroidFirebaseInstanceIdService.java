/*
 * Receives new Firebase messaging tokens; for a non-empty token it loads the default preferences
 * and reads the user_email value that Launcher stores the instance token under.
 */
package belsavo.pages.storefood;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyAndroidFirebaseInstanceIdService extends FirebaseMessagingService {
    SharedPreferences prefs;
    private Application mAppContext;
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if(!token.isEmpty()){
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String user_email = prefs.getString("user_email", "");
        if(user_email.equals(token)){
        }
        }
    }
}
