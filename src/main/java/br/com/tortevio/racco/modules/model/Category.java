/*
 * A category with nome, a logo path, an int id and a String idPai.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class Category implements Serializable {
    public String nome;
    public String caminhoLogo;
    public int id;
    public String idPai;
}
