/*
 * Carries one boolean, ativar, set from the constructor's status argument.
 */
package br.com.tortevio.racco.modules.model.request;

public class ClientOnOfRequest {
    public boolean ativar;

    public ClientOnOfRequest(boolean status) {
        this.ativar =status;
    }
}
