/*
 * Card payment data held as public strings: brand, payment method, holder, number, CVV, expiry,
 * installments and operation type. The empty constructor leaves every field null for later
 * assignment, and the full one sets all eight in declaration order. Transacao copies instances
 * field by field.
 */
package br.com.tortevio.racco.modules.model.superpay;

public class Pagamento {

    public String bandeira;
    public String meio_pagamento;
    public String nome_titular_cartao;
    public String cartao_numero;
    public String cartao_cvv;
    public String cartao_validade;
    public String parcelas;
    public String tipo_operacao;

    public Pagamento() {
    }

    public Pagamento(String bandeira, String meio_pagamento, String nome_titular_cartao, String cartao_numero, String cartao_cvv, String cartao_validade, String parcelas, String tipo_operacao) {
        this.bandeira = bandeira;
        this.meio_pagamento = meio_pagamento;
        this.nome_titular_cartao = nome_titular_cartao;
        this.cartao_numero = cartao_numero;
        this.cartao_cvv = cartao_cvv;
        this.cartao_validade = cartao_validade;
        this.parcelas = parcelas;
        this.tipo_operacao = tipo_operacao;
    }
}
