/*
 * Describes how a payment is received: tipo, obs, net value, fees, ReceivingPortion installments,
 * and due and paid dates held as longs.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;
import java.util.List;

public class ConditionRecive implements Serializable {

    public String tipo;
    public String obs;
    public Double valorLiquido;
    public Double valorTaxa;
    public Double valorTaxaCliente;
    public List<ReceivingPortion> parcelas;
    public long dataVencimento;
    public long dataPagamento;

}
