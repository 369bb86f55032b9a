/*
 * Describes a bank by id, nome, url and codigo, plus a FEBRABAN flag that may be null.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class Bank implements Serializable {
    public Long id;
    public String nome;
    public String url;
    public String codigo;
    public Boolean FEBRABAN;
}
