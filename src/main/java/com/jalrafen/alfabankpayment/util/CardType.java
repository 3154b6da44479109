package com.jalrafen.alfabankpayment.util;

/**
 * Payment system of a card, told from the first digits of its number; toString gives the name
 * shown to the user.
 */
public enum CardType {
    VISA("Visa"), MASTERCARD("MasterCard"), MAESTRO("Maestro"), MIR("Mir"), UNKNOWN("Card");

    private final String title;

    CardType(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }

    public static CardType getCardType(String pan) {
        if (pan == null || !pan.matches("\\d{4}.*")) return UNKNOWN;
        int two = Integer.parseInt(pan.substring(0, 2));
        int four = Integer.parseInt(pan.substring(0, 4));
        if (pan.startsWith("4")) return VISA;
        if (four >= 2200 && four <= 2204) return MIR;
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return MASTERCARD;
        if (two == 50 || (two >= 56 && two <= 58) || two == 63 || two == 67) return MAESTRO;
        return UNKNOWN;
    }
}
