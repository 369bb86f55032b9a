/*
 * Serializable holder for a device token plus an app id and type; the one-argument constructor
 * sets only the token, leaving idApp at zero and tipo null.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class UserDispositive implements Serializable{
    public String token;
    public long idApp;
    public String tipo;

    public UserDispositive(String tokenFirebase){
        this.token = tokenFirebase;
    }

    public UserDispositive() {
    }
}
