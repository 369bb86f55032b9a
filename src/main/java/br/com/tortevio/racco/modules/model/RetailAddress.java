/*
 * Holds an address in private fields set once by the constructor, with no getters or setters.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class RetailAddress implements Serializable {

    private String nrCEP;

    private String dsLogradouro;

    /**
     * A Long, so the street number must be numeric or null, unlike Address.numero, which is a
     * String.
     */
    private Long nrLogradouro;

    private String dsBairro;

    private String dsCidade;

    private String dsUF;

    public RetailAddress(String nrCEP, String dsLogradouro, Long nrLogradouro, String dsBairro, String dsCidade, String dsUF) {
        this.nrCEP = nrCEP;
        this.dsLogradouro = dsLogradouro;
        this.nrLogradouro = nrLogradouro;
        this.dsBairro = dsBairro;
        this.dsCidade = dsCidade;
        this.dsUF = dsUF;
    }
}
