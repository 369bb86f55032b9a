/*
 * One shipping option: carrier and method codes with their descriptions, prazo, vlTotal and the
 * idFreteGratis flag.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class OpcoesFreteRacco implements Serializable {

    public String dsTransp;
    public int cdTransp;
    public int cdMetodo;
    public String dsMetodo;
    public int prazo;
    public double vlTotal;
    public boolean idFreteGratis;

}
