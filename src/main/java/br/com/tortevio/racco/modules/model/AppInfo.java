/*
 * Carries an app's id, versao, nome and idMarca as public fields.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class AppInfo  implements Serializable {
    public Long id;
    public String versao;
    public String nome;
    public Long idMarca;
}
