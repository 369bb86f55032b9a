/*
 * Builds a mobile login request from a token and a user id, storing the id as clientId and fixing
 * the redirect URI and the mobile flag.
 */
package br.com.tortevio.racco.modules.model.request;

public class FacebookLoginRequest {
    private String code;
    private String clientId;
    private String redirectUri;
    private boolean mobile;

    public FacebookLoginRequest(String facebookToken, String userId) {
        this.code = facebookToken;
        this.clientId = userId;
        this.redirectUri = "http://www.shop-host.example/";
        this.mobile = true;
    }
}
