/*
 * A sale entry that pairs a Product with its own nome, image path, valor, valorAnterior and
 * integer desconto.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class Sale implements Serializable {

    public int id;
    public Product produto;
    public int desconto;
    public String caminhoImagem;
    public String nome;
    public double valor;
    public double valorAnterior;

}
