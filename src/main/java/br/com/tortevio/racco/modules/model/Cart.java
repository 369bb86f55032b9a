/*
 * Groups the product quantities to buy with the chosen address's id, city and state.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;
import java.util.List;

public class Cart implements Serializable {

    public List <ProductAmount> productAmountList;
    public String addressId, addressCity, addressState;

    public Cart() {
    }
    /**
     * Stores the given list reference as is, so later changes to it show up in productAmountList.
     */
    public Cart(List<ProductAmount> productAmountList, String addressId, String addressCity, String addressState) {
        this.productAmountList = productAmountList;
        this.addressId = addressId;
        this.addressCity = addressCity;
        this.addressState = addressState;
    }
}
