/*
 * Carries an API key with the card number, holder name and expiry for saving a card; the
 * four-argument constructor takes holder and expiry before the card number, unlike the field
 * order.
 */
package br.com.tortevio.racco.modules.model.pagarme;

public class SaveCreditCardResquest {

    private String api_key;
    private String card_number;
    private String holder_name;
    private String expiration_date;

    public SaveCreditCardResquest() {
    }

    public SaveCreditCardResquest(String api_key, String holder_name, String expiration_date, String card_number) {
        this.api_key = api_key;
        this.holder_name = holder_name;
        this.expiration_date = expiration_date;
        this.card_number = card_number;
    }
}
