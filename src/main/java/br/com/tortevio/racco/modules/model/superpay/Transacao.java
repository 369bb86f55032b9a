/*
 * Transaction record holding ids, status, URLs, nested details, payment, order, buyer and error.
 * The constructor fills only the return URL, the capture flag, the order, the payment and the
 * buyer, so id, status, detalhes, cartoesUtilizados and erro stay null until set elsewhere.
 */
package br.com.tortevio.racco.modules.model.superpay;

import java.util.List;

public class Transacao {

    public String id;
    public String meio_pagamento;
    public String status;
    public String numero_pedido;
    public String total;
    public String url_acesso;
    public String capturar;
    public String url_retorno;

    public DetalhesTransacao detalhes;
    public List<String> cartoesUtilizados;

    public Pagamento pagamento;
    public Pedido pedido;
    public Comprador comprador;
    public SuperPayErro erro;

    /**
     * Every argument object must be non-null because each is read field by field; a null pedido,
     * pagamento or comprador throws NullPointerException before the transaction is built.
     */
    public Transacao(String url_retorno, String capturar, Pedido pedido, Pagamento pagamento, Comprador comprador) {
        this.url_retorno = url_retorno;
        this.capturar = capturar;
        // Copy the given objects field by field into new instances
        this.pedido = new Pedido();
        this.pedido.numero = pedido.numero;
        this.pedido.total = pedido.total;
        this.pedido.moeda = pedido.moeda;
        this.pagamento = new Pagamento();
        this.pagamento.bandeira = pagamento.bandeira;
        this.pagamento.meio_pagamento = pagamento.meio_pagamento;
        this.pagamento.nome_titular_cartao = pagamento.nome_titular_cartao;
        this.pagamento.cartao_numero = pagamento.cartao_numero;
        this.pagamento.cartao_cvv = pagamento.cartao_cvv;
        this.pagamento.cartao_validade = pagamento.cartao_validade;
        this.pagamento.parcelas = pagamento.parcelas;
        this.pagamento.tipo_operacao = pagamento.tipo_operacao;
        // Only nome, cidade and estado are carried over from the buyer into the new instance.
        this.comprador = new Comprador();
        this.comprador.nome = comprador.nome;
        this.comprador.cidade = comprador.cidade;
        this.comprador.estado = comprador.estado;
    }

}
