/*
 * Carries one hash string, set by the constructor, with no accessors.
 */
package br.com.tortevio.racco.modules.model.request;

public class LoginRequest {
    private String hash;

    public LoginRequest(String hash) {
        this.hash = hash;
    }
}
