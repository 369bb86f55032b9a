package br.com.tortevio.racco.modules.model;

import java.io.Serializable;
import java.util.List;

public class CalculateShippingRequest implements Serializable {

    public List<Product> produtos;
    public String cepDestino ;

    /**
     * Keeps the caller's list reference, so later changes to produtos show up here.
     */
    public CalculateShippingRequest(List<Product> produtos ,String cepDestino) {
        this.produtos = produtos;
        this.cepDestino = cepDestino;
    }
}
