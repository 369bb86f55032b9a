/*
 * Card record with identifiers, first and last digits, brand, holder, expiry and dates as strings,
 * plus a validity flag; with no accessors, only reflection can set or read the fields.
 */
package br.com.tortevio.racco.modules.model.pagarme;

public class SaveCreditCardResponse {
    private String object;
    private String id;
    private String last_digits;
    private String brand;
    private String holder_name;
    private String fingerprint;
    private boolean valid;
    private String expiration_date;
    private String date_created;
    private String date_updated;
    private String first_digits;
    private String customer;
    private String country;
}
