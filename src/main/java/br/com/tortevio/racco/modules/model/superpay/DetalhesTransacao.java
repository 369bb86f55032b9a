/*
 * Holds five public string fields of transaction detail, with no constructor or logic.
 */
package br.com.tortevio.racco.modules.model.superpay;

public class DetalhesTransacao {
    public String pan;
    public String ti;
    public String nsu;
    public String arp;
    public String lr;
}
