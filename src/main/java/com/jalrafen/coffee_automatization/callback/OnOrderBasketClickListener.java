package com.jalrafen.coffee_automatization.callback;

/**
 * Implemented by the activity hosting the menu: the basket button was pressed.
 */
public interface OnOrderBasketClickListener {
    void onOrderBasketClick();
}
