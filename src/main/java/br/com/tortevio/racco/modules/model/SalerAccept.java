package br.com.tortevio.racco.modules.model;

/**
 * Not Serializable; carries the accepted delivery dates and receiving conditions for idPedido.
 */
public class SalerAccept {
    public long idPedido;
    public long dataPrazoEntrega;
    public long dataPrazoEntregaMin;
    public ConditionRecive condicaoRecebimentoVO;

}
