/*
 * Carries the login string for a password-reset request, set only by the constructor.
 */
package br.com.tortevio.racco.modules.model.request;

public class ForgotPasswordRequest {
    private String login;

    public ForgotPasswordRequest(String login) {
        this.login = login;
    }
}
