// Backend stand-in of the app for local runs and tests: the payment service seen by the stand-in.
package stubserver;

/**
 * Payment service behind card binding, card and PayPal payments, gifts and subscriptions.
 * It is not rebuilt: the default answers unpaid; only tests install a paying one.
 */
public interface Billing {

    /** Default service: every payment is declined. */
    Billing UNPAID = new Billing() {
        @Override
        public boolean pays(String clientId, String purpose, double amount) {
            return false;
        }
    };

    /**
     * @param purpose one of "card_binding", "order", "gift", "subscription", "paypal_bind"
     * @return true when the amount is paid
     */
    boolean pays(String clientId, String purpose, double amount);
}
