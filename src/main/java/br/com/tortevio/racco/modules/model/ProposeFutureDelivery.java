/*
 * Proposes a delivery window for idPedido by idRepresentante, with dataEntrega, dataEntregaMin and
 * the receiving conditions.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class ProposeFutureDelivery implements Serializable {

    public long id;
    public long idPedido;
    public long idRepresentante;
    public long dataEntrega;
    public long dataEntregaMin;
    public String tipoRecebimento;
    public ConditionRecive condicaoRecebimentoVO;

}
