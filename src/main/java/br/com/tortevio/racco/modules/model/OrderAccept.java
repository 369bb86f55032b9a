/*
 * Pairs an idproposta with an idPedido.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class OrderAccept implements Serializable {

    public long idproposta;
    public long idPedido;

}
