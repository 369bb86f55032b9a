/*
 * One received installment: a Double valor that may be null and a dataPagamento.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class ReceivingPortion implements Serializable {

    public Double valor;
    public long dataPagamento;

}
