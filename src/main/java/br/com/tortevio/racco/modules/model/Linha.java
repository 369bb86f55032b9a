/*
 * Describes a product line with a logo, a descricao, its idMarca and a Long status that may be
 * null.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class Linha implements Serializable {

    public Long id;
    public String caminhoLogo;
    public Long status;
    public String nome;
    public String descricao;
    public Long idMarca;

}
