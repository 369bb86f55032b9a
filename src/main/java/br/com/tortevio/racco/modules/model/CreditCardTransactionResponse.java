/*
 * Records an id with its idPedido, idUsuario and a long data value.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class CreditCardTransactionResponse implements Serializable {

    public int id;
    public int idPedido;
    public int idUsuario;
    public long data;

}
