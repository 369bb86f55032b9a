/*
 * Plain buyer record with public fields for name, city and state.
 */
package br.com.tortevio.racco.modules.model.superpay;

public class Comprador {
    public String nome;
    public String cidade;
    public String estado;
}
