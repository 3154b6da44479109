/*
 * Holds the payment part of an order request, with JSON names set by the annotations for
 * LoganSquare. Its fields are plain values with no checks between them.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * How an order is paid: type 0 cash, 1 bound card, 4 PayPal; wallet is the amount taken from the
 * wallet.
 */
@JsonObject
public class Payment {

    @JsonField(name = "type_id")
    private int typeID;

    /**
     * A double amount, not a flag; it stays 0 unless set.
     */
    @JsonField
    private double wallet;

    /**
     * Like clientID and returnURL, this stays null unless set.
     */
    @JsonField(name = "binding_id")
    private String bindingID;

    @JsonField(name = "client_id")
    private String clientID;

    @JsonField(name = "return_url")
    private String returnURL;

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public double getWallet() {
        return wallet;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public String getBindingID() {
        return bindingID;
    }

    public void setBindingID(String bindingID) {
        this.bindingID = bindingID;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getReturnURL() {
        return returnURL;
    }

    public void setReturnURL(String returnURL) {
        this.returnURL = returnURL;
    }
}
