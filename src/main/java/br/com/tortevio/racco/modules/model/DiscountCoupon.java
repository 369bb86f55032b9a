/*
 * Describes a coupon code with validade, a valorDesconto that may be null, a porcentagemDesconto,
 * an optional idMarca and a reuso flag.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class DiscountCoupon implements Serializable {

    public long id;
    public String cupom;
    public long validade;
    public Double valorDesconto;
    public double porcentagemDesconto;
    public Long idMarca;
    public boolean reuso;

}
