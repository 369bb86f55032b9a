/*
 * Carries idPedido and pin in private fields that only the constructor sets; there are no getters.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class OrderPin implements Serializable {

    private long idPedido;
    private String pin;

    public OrderPin(long idPedido, String pin) {
        this.idPedido = idPedido;
        this.pin = pin;
    }
}
