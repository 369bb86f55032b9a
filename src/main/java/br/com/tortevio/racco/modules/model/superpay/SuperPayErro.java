/*
 * Error message and code strings, referenced from Transacao's erro field.
 */
package br.com.tortevio.racco.modules.model.superpay;

public class SuperPayErro {
    public String mensagem;
    public String codigo;
}
