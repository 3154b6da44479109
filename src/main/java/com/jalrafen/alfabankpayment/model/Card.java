/*
 * Holds one bound bank card as a Gson-mapped model, with display helpers that mask the card number
 * and reformat the expiry, and equality based on card data only. Fields marked Expose are the ones
 * kept when Gson is built to exclude unannotated fields, so isDefault stays local. Both
 * constructors start isDefault at false, and the second one also records the owning client.
 */
package com.jalrafen.alfabankpayment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalrafen.alfabankpayment.util.CardType;

public class Card {
    @Expose
    @SerializedName("cardholder_name")
    private String cardholderName;

    @Expose
    private String pan;

    @Expose
    private String expiration;

    @Expose
    private String bindingId;

    /**
     * Has no Expose annotation, so a Gson instance that excludes unannotated fields neither writes
     * nor reads it. A deserialized card can therefore leave it null rather than false.
     */
    private Boolean isDefault;

    @Expose
    private String clientId;

    public Card(String cardholderName, String pan, String expiration, String bindingId) {
        this.cardholderName = cardholderName;
        this.pan = pan;
        this.expiration = expiration;
        this.bindingId = bindingId;
        this.isDefault = false;
    }

    /**
     * Same as the four-argument constructor, but also stores clientId. clientId plays no part in
     * equals or hashCode.
     */
    public Card(String cardholderName, String pan, String expiration, String bindingId, String clientId) {
        this.cardholderName = cardholderName;
        this.pan = pan;
        this.expiration = expiration;
        this.bindingId = bindingId;
        this.clientId = clientId;
        this.isDefault = false;
    }

    public Boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean flag) {
        this.isDefault = flag;
    }

    public String getPrettyPan() {
    	// Keeps only the last four characters of pan, so "4111111111111111" becomes "**** ****
    	// **** 1111". A pan shorter than four characters throws StringIndexOutOfBoundsException,
    	// and a null pan throws NullPointerException.
    	return String.format("**** **** **** %s", pan.substring(pan.length()-4, pan.length()));
    }
    
    public String getPrettyShortPan() {
    	return String.format("**** %s", pan.substring(pan.length()-4, pan.length()));
    }
    
    public String getPrettyExpiration() {
    	// Builds month/year from an expiration whose last two characters are the month and whose
    	// characters 2 and 3 are the short year. For example, "202512" gives "12" and then "25",
    	// so the result is "12/25". The string needs at least four characters.
    	return String.format("%s/%s", expiration.substring(expiration.length()-2, expiration.length()), expiration.substring(2, 4));
    }
    
    public String getClientId() {
    	return clientId;
    }

    public CardType getCardType() {
    	return CardType.getCardType(pan);
    }
    
    public String getCardholderName() {
    	return cardholderName;
    }

    public String getPan() {
        return pan;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getBindingId() {
        return bindingId;
    }

    @Override
    public String toString() {
		// Returns the masked number, so string concatenation or list displays never show the full
		// pan.
		return getPrettyPan();
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Card)) return false;

        Card card = (Card) o;

        // Each field is compared null-safely. clientId and isDefault are ignored, so the same card
        // recorded for different clients, or with a different default flag, is still equal.
        if (bindingId != null ? !bindingId.equals(card.bindingId) : card.bindingId != null)
            return false;
        if (cardholderName != null ? !cardholderName.equals(card.cardholderName) : card.cardholderName != null)
            return false;
        if (expiration != null ? !expiration.equals(card.expiration) : card.expiration != null)
            return false;
        if (pan != null ? !pan.equals(card.pan) : card.pan != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, in the 31-multiplier style, so equal cards
        // always produce equal hashes.
        int result = cardholderName != null ? cardholderName.hashCode() : 0;
        result = 31 * result + (pan != null ? pan.hashCode() : 0);
        result = 31 * result + (expiration != null ? expiration.hashCode() : 0);
        result = 31 * result + (bindingId != null ? bindingId.hashCode() : 0);
        return result;
    }
}
