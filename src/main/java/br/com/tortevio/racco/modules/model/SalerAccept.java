package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

/**
 * Carries the accepted delivery dates and receiving conditions for idPedido.
 */
public class SalerAccept implements Serializable {
    public long idPedido;
    public long dataPrazoEntrega;
    public long dataPrazoEntregaMin;
    public ConditionRecive condicaoRecebimentoVO;

}
