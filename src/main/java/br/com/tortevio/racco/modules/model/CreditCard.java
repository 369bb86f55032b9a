/*
 * Holds card number, cvv, expiration and name as strings; it does not implement Serializable.
 */
package br.com.tortevio.racco.modules.model;

public class CreditCard {

    public String number;
    public String cvv;
    public String expiration;
    public String name;

}
