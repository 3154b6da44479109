// Plain stand-in of Google Analytics (an analytics service, not rebuilt); see GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hits with the setters the app calls; nothing is sent, so the values are not kept.
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String dimension) {
            return (T) this;
        }

        /**
         * Always a new empty map in this stub, whereas the library's builders return the set
         * parameters with the hit type.
         */
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder setCategory(String category) {
            return this;
        }

        public TimingBuilder setValue(long value) {
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            return this;
        }

        public TimingBuilder setLabel(String label) {
            return this;
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder setTransactionId(String id) {
            return this;
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            return this;
        }

        public TransactionBuilder setTax(double tax) {
            return this;
        }

        public TransactionBuilder setShipping(double shipping) {
            return this;
        }

        public TransactionBuilder setCurrencyCode(String code) {
            return this;
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder setTransactionId(String id) {
            return this;
        }

        public ItemBuilder setName(String name) {
            return this;
        }

        public ItemBuilder setSku(String sku) {
            return this;
        }

        public ItemBuilder setCategory(String category) {
            return this;
        }

        public ItemBuilder setPrice(double price) {
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            return this;
        }

        public ItemBuilder setCurrencyCode(String code) {
            return this;
        }
    }
}
