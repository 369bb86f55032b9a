/*
 * Holds a payment record: dates, amounts, card and installment data, and estorno details. Two
 * constructors set only tipo, valor and parcelas, one of them also setting aut. The no-arg
 * constructor leaves everything at defaults.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;
import java.util.List;

public class Payment implements Serializable {
    public long id;
    public long dataPagamento;
    public long dataVencimento;
    public Double valorPagamento;
    public String idTransacao;
    public String nsuCartao;
    /**
     * A String count, separate from the parcelas list; nothing here keeps the two consistent.
     */
    public String qtaParcelas;
    public boolean estorno;
    public long estornoData;
    public double valorEstorno;
    public String motivoEstorno;
    public double valorOriginal;
    public String formaPagamento;
    public Long idPedido;
    public String descricao;
    public Long idRepresentante;
    public String tipo;
    public double valor;
    public List<Installment> parcelas;
    public String aut;

    public Payment(String tipo, double valor, List<Installment> parcelas) {
        this.tipo = tipo;
        this.valor = valor;
        this.parcelas = parcelas;
    }

    public Payment() {
    }

    public Payment(String tipo, double valor, List<Installment> parcelas, String aut) {
        this.tipo = tipo;
        this.valor = valor;
        this.parcelas = parcelas;
        this.aut = aut;
    }
}
