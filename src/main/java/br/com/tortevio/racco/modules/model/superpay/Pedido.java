/*
 * Order number, total and currency, all held as strings, so the total keeps whatever text format
 * the caller supplies.
 */
package br.com.tortevio.racco.modules.model.superpay;

public class Pedido {
    public String numero;
    public String total;
    public String moeda;

    public Pedido() {
    }

    public Pedido(String numero, String total, String moeda) {
        this.numero = numero;
        this.total = total;
        this.moeda = moeda;
    }
}
