/*
 * Enumerates twelve notification type codes, each storing its own three-letter name as its value;
 * toString returns that value, so concatenating a constant yields the bare code.
 */
package br.com.tortevio.racco.modules.model;

public enum TypeNotification {
    PED("PED"),
    POP("POP"),
    NEF("NEF"),
    PEA("PEA"),
    LPA("LPA"),
    APL("APL"),
    CAN("CAN"),
    PEE("PEE"),
    PRE("PRE"),
    URL("URL"),
    PPR("PPR"),
    PAE("PAE");

    private String value;

    TypeNotification(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
