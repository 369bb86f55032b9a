/*
 * Represents an order with shipping, pricing and payment values, coupon, address, client and
 * representative, and ProductAmount line items. The no-arg constructor leaves every field at null,
 * zero or false. The long constructor fills delivery dates, payment, items, prices, hash, card
 * brand, coupon, cpf, obs and shipping details. It leaves id, status, pin, valorTotal,
 * valorRecebimento, codigoRastreio and the client and representative objects unset.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

    public long id;
    public double frete;
    public boolean entregaFrete;
    public String tipoFrete;
    public double valor;
    public double valorTotal;
    public String tipoRecebimento;
    public double valorTaxa;
    public double valorTaxaRevendedor;
    public double valorRecebimento;
    public double valorProdutos;
    public long dataPrazoEntrega;
    public long dataPrazoEntregaMin;
    public Payment pagamento;
    public String status;
    public String pin;
    public String hashpedido;
    public String bandeiraCard;
    public int prazo;
    public int cdTransp;
    public int cdMetodo;
    public String dsTransp;
    public String dsMetodo;
    public String cupom;
    public Address endereco;
    public Client cliente;
    public Client representante;
    /**
     * Each ProductAmount holds the full Product as well as its quantity.
     */
    public List<ProductAmount> produtos;
    public String cpf;
    public String idEndereco;
    public String codigoRastreio;
    /**
     * A Long, so it may be null, unlike the primitive long id.
     */
    public Long idRepresentante;
    public String obs;
    private Boolean salvacartao;

    public Order() {
    }

    /**
     * Leaves id, cliente, endereco and valorTotal unset; id_dealer fills idRepresentante and
     * hashPedido fills hashpedido.
     */
    public Order(String idEndereco, long dataPrazoEntrega, long dataPrazoEntregaMin, Payment pagamento, List<ProductAmount> produtos, double valor, double valorProdutos, double valorTaxa, String hashPedido, String bandeiraCard, String cupomDesconto, String cpf, String obs, Long id_dealer, boolean entregaFrete, String tipoFrete, double frete, int prazo, int cdMetodo, int cdTransp, String dsTransp, String dsMetodo) {
        this.idEndereco = idEndereco;
        this.dataPrazoEntrega = dataPrazoEntrega;
        this.pagamento = pagamento;
        // Keeps the caller's list reference, so later changes to produtos show up in this order.
        this.produtos = produtos;
        this.valor = valor;
        this.valorProdutos = valorProdutos;
        this.valorTaxa = valorTaxa;
        this.dataPrazoEntregaMin = dataPrazoEntregaMin;
        this.hashpedido = hashPedido;
        this.bandeiraCard = bandeiraCard;
        this.cupom = cupomDesconto;
        this.cpf = cpf;
        this.obs = obs;
        // Because idRepresentante is a Long, a null id_dealer stays null and no unboxing happens.
        this.idRepresentante = id_dealer;
        this.entregaFrete = entregaFrete;
        this.tipoFrete = tipoFrete;
        this.frete = frete;
        this.prazo = prazo;
        this.cdMetodo = cdMetodo;
        this.cdTransp = cdTransp;
        this.dsTransp = dsTransp;
        this.dsMetodo = dsMetodo;
    }
}
