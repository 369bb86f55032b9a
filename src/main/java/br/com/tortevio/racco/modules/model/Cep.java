/*
 * Holds the fields of a postal-code lookup result, such as logradouro, bairro, localidade and uf,
 * all as nullable strings.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class Cep implements Serializable {

    public String cep;
    public String logradouro;
    public String complemento;
    public String bairro;
    public String localidade;
    public String uf;
    public String unidade;
    public String ibge;
    public String gia;

}
