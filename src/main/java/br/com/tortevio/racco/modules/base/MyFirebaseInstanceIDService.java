/*
 * Stores each refreshed Firebase messaging token in the app's shared preferences under
 * user_token_fcm, in the same preferences file App opens.
 */
package br.com.tortevio.racco.modules.base;

import android.content.SharedPreferences;

import br.com.tortevio.racco.R;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    public void sendRegistrationToServer(String pToken) {
        // A null or empty token is ignored, so the previously stored value stays in place.
        if (pToken != null && !pToken.equals("")) {
            settings = getSharedPreferences(getString(R.string.sharedPrefs), MODE_PRIVATE);
            editor = settings.edit();
            editor.putString("user_token_fcm", pToken);
            editor.commit();
        }
    }

}
