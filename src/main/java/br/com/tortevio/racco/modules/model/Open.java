/*
 * Pairs an Order with a map URL, a distancia and a list of receiving conditions.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;
import java.util.List;

public class Open implements Serializable {

    public Order pedido;
    public String urlMapa;
    public long distancia;
    public List<ConditionRecive> listaRecebimento;
}
