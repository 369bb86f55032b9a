/*
 * Wraps a list of integers, kept by reference, as the single marcas field.
 */
package br.com.tortevio.racco.modules.model.request;

import java.util.List;

public class BrandPerfilRequest {
    public List<Integer> marcas;

    public BrandPerfilRequest(List<Integer> marcas) {
        this.marcas = marcas;
    }

}
