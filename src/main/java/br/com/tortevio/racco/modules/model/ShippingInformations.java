/*
 * Holds shipping quotes: a calculation code, a message, the PAC and Sedex deadlines and prices,
 * and a list of further options.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;
import java.util.List;

public class ShippingInformations implements Serializable {

    public int cdCalculo;
    public String msg;
    public int prazoPac;
    public double valorPac;
    public int prazoSedex;
    public double valorSedex;
    public List<OpcoesFreteRacco> opcoes;

    /**
     * Leaves cdCalculo at 0 and opcoes null.
     */
    public ShippingInformations(String msg, int prazoPac, double valorPac, int prazoSedex, double valorSedex) {
        this.msg = msg;
        this.prazoPac = prazoPac;
        this.valorPac = valorPac;
        this.prazoSedex = prazoSedex;
        this.valorSedex = valorSedex;
    }

}
