package br.com.tortevio.racco.modules.model.superpay;

/**
 * transacao is null until a mapper fills it.
 */
public class TransactionResponse {

    public Transacao transacao;
}
