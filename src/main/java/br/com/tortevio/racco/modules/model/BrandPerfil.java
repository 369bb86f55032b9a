/*
 * Links idUsuario to idMarca under its own id; all three default to zero.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class BrandPerfil implements Serializable {

    public int id;
    public int idUsuario;
    public int idMarca;

}
