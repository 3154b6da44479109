package com.jalrafen.coffee_automatization.model;

import com.jalrafen.alfabankpayment.model.Card;

/**
 * A row of the payment choice list. type: 0 saved card, 1 cash, 2 add card, 3 add PayPal, 4
 * PayPal; card is set only for type 0.
 */
public class PaymentOrderItem {

    private final int type;
    private final Card card;

    public PaymentOrderItem(int type, Card card) {
        this.type = type;
        this.card = card;
    }

    public int getType() {
        return type;
    }

    public Card getCard() {
        return card;
    }
}
