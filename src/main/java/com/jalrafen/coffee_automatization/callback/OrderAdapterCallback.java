package com.jalrafen.coffee_automatization.callback;

/**
 * Told when a product has been added to the basket.
 */
public interface OrderAdapterCallback {
    void productAdded();
}
