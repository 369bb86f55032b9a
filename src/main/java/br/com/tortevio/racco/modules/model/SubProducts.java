/*
 * A product variant with id, codigo, nome, an image path and a thumbnail path.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class SubProducts implements Serializable {
    public int id;
    public String caminhoImagem;
    public String caminhoThumbs;
    public String codigo;
    public String nome;
}
