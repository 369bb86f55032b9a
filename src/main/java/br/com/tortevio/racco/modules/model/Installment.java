/*
 * One installment with a vencimento held as a long and a valor; the no-arg constructor leaves both
 * at zero.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class Installment implements Serializable {

    public long vencimento;
    public double valor;

    public Installment() {
    }

    public Installment(long vencimento, double valor) {
        this.vencimento = vencimento;
        this.valor = valor;
    }
}
