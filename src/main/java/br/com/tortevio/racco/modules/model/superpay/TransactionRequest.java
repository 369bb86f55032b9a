package br.com.tortevio.racco.modules.model.superpay;

public class TransactionRequest {
    public String token;
    public Transacao transacao;

    /**
     * The transacao object is stored by reference, not copied.
     */
    public TransactionRequest(String token, Transacao transacao){

        this.token = token;
        this.transacao = transacao;
    }
}
