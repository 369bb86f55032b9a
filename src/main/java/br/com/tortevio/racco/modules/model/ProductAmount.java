/*
 * One line item: a Product with its quantidade and chosen idSubProduto.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class ProductAmount implements Serializable {
    public int id;
    public int idPedido;
    public Product produto;
    /**
     * The default of 1 is replaced by amount in the only constructor.
     */
    public int quantidade = 1;
    public double valorProduto;
    public int idSubProduto;


    public ProductAmount(Product product, int amount, int idSubProduto) {
        // Copies product.id into id, so a null product throws NullPointerException here.
        this.id = product.id;
        this.produto = product;
        this.quantidade = amount;
        this.idSubProduto = idSubProduto;
    }
}
