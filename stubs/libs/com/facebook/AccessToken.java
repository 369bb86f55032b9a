// Stand-in for the Facebook login SDK (sign-in service not available here): the token of the last sign-in.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String applicationId;

    public AccessToken(String token, String applicationId) {
        this.token = token;
        this.applicationId = applicationId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
