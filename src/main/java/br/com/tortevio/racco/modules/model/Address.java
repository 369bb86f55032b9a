/*
 * Holds a postal address as plain public fields, with constructors that fill all of them, all but
 * id, or only rua.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class Address implements Serializable {

    public String cep;
    public String id, rua, numero, complemento, cidade, estado, bairro;

    public Address() {
    }

    public Address(String id, String cep, String address, String number, String additionalAddressDetail, String city, String uf, String bairro) {
        this.id = id;
        this.cep = cep;
        this.rua = address;
        this.numero = number;
        this.complemento = additionalAddressDetail;
        this.cidade = city;
        this.estado = uf;
        this.bairro = bairro;
    }

    /**
     * Leaves id null, so the address has no id yet. As in the constructor above, address goes to
     * rua, additionalAddressDetail to complemento and uf to estado.
     */
    public Address(String cep, String address, String number, String additionalAddressDetail, String city, String uf, String bairro) {
        this.cep = cep;
        this.rua = address;
        this.numero = number;
        this.complemento = additionalAddressDetail;
        this.cidade = city;
        this.estado = uf;
        this.bairro = bairro;
    }

    /**
     * Sets only rua; every other field stays null.
     */
    public Address(String rua) {
        this.rua = rua;
    }
}
