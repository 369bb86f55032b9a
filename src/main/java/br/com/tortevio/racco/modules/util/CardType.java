package br.com.tortevio.racco.modules.util;

import java.util.regex.Pattern;

/**
 * Card brand by number prefix. detect tries the constants in order, so the narrower prefixes
 * (Elo, Hipercard, Mercado Livre) come before the Visa, Mastercard and Diners ranges they fall in.
 */
public enum CardType {
    ELO("^(401178|401179|431274|438935|451416|457393|457631|457632|504175|506699|5067[0-7]|509)"),
    ELO2("^(627780|636297|636368|650[0-9]|6516|6550)"),
    HIPERCARD("^(606282|3841[046]0)"),
    MERCADO_LIVRE("^(637568|637599|637609|637612)"),
    AMERICAN_EXPRESS("^3[47]"),
    DINERS_CLUB("^3(0[0-5]|[68])"),
    VISA("^4"),
    MASTERCARD("^(5[1-5]|2[2-7])"),
    UNKNOWN(null);

    private final Pattern pattern;

    CardType(String regex) {
        pattern = regex == null ? null : Pattern.compile(regex);
    }

    public static CardType detect(String digits) {
        for (CardType type : values()) {
            if (type.pattern != null && type.pattern.matcher(digits).find()) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
