/*
 * Sends one navigation log entry to the server. The constructor captures the auth token, messaging
 * token, screen, origin and OS version. sendNavigationLog then builds its own Retrofit adapter on
 * ServerAPI.ENDPOINT and posts them.
 */
package br.com.tortevio.racco.modules.base;

import br.com.tortevio.racco.modules.model.LogNavigation;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class APINAvigationLog {

    public String tipoAcesso;
    private String token;
    private String fcmToken;
    public String tela;
    public String origin;
    public String androidOS;


    public APINAvigationLog(String pToken, String pFcmToken, String pTela, String pOrigin, String pOS){
        this.token = pToken;
        this.fcmToken = pFcmToken;
        this.tela = pTela;
        this.origin = pOrigin;
        this.androidOS = pOS;
    }

    public void sendNavigationLog() {
        RestAdapter radapter = new RestAdapter.Builder()
                .setEndpoint(ServerAPI.ENDPOINT)
                .build();
        ServerAPI restInt = radapter.create(ServerAPI.class);
        // The platform field is always the literal "Android". The request runs asynchronously, and
        // both callback methods ignore the outcome, so a failed log is dropped and nothing is
        // retried.
        restInt.sendLogNavigation(this.token,
                new LogNavigation(this.fcmToken, this.tela, "Android", this.origin, this.androidOS), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }
}
