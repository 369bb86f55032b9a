package br.com.tortevio.racco.modules.util;

import java.io.Serializable;

/**
 * campo is the field to sort by, tipo "ASC" or "DESC".
 */
public class Ordination implements Serializable {
    private String campo;
    private String tipo;

    public void setCampo(String campo) {
        this.campo = campo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
