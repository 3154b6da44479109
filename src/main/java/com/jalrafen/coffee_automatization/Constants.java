/*
 * Central list of backend endpoint URLs, each formed by appending a path to Finals.BASE_URL when
 * the class is initialized. Entries that contain %s are templates that callers fill with
 * String.format before making a request. Entries without a placeholder are used as they are,
 * either for API calls or for static documents under /docs. Entries that already have a query
 * string must have any further parameters added with "&" rather than "?".
 */
package com.jalrafen.coffee_automatization;

import com.jalrafen.Finals;

/**
 * Constants
 */
public class Constants {
    // common
    public static final String GEOFENCE_TAG = "pirogeriagata-geofence";

    // urls
    public static final String PAYMENT_TYPES_URL = Finals.BASE_URL+"/api/payment/payment_types";
    /**
     * Used without formatting; any order details are not put into the path here.
     */
    public static final String ORDER_URL = Finals.BASE_URL+"/api/order";
    public static final String ABOUT_URL = Finals.BASE_URL+"/docs/about.html";
    /**
     * Takes two arguments, joined by a comma in the ll parameter, filled in the order the caller
     * passes them to String.format.
     */
    public static final String VENUES_WITH_COORDINATES_URL = Finals.BASE_URL+"/api/venues?ll=%s,%s";
    public static final String VENUES_URL = Finals.BASE_URL+"/api/venues";
    /**
     * Already carries request_subscription=true, so any additional parameter must be appended with
     * "&".
     */
    public static final String MENU_URL = Finals.BASE_URL+"/api/menu?request_subscription=true";
    /**
     * Takes one argument, the category ID.
     */
    public static final String CATEGORY_URL = Finals.BASE_URL+"/api/category?category_id=%s";
    public static final String PROMO_URL = Finals.BASE_URL+"/api/news";
    /**
     * Takes one argument, the client ID. The same single-argument pattern applies to the wallet
     * balance, remainders and promo code history URLs.
     */
    public static final String ORDERS_HISTORY_URL = Finals.BASE_URL+"/api/history?client_id=%s";
    public static final String CLIENT_URL = Finals.BASE_URL+"/api/client";
    public static final String WALLET_BALANCE_URL = Finals.BASE_URL+"/api/wallet/balance?client_id=%s";
    /**
     * Points to an HTML document rather than a JSON API endpoint, like the other /docs entries.
     */
    public static final String PAYMENT_RULES_URL = Finals.BASE_URL+"/docs/payment_rules.html";
    public static final String ORDER_CHECK_URL = Finals.BASE_URL+"/api/check_order";
    public static final String CONFIRM_ORDER_URL = Finals.BASE_URL+"/api/set_order_success";
    public static final String REGISTER_URL=Finals.BASE_URL+"/api/register";
    public static final String RETURN_URL=Finals.BASE_URL+"/api/return";
    public static final String GIFTS_URL=Finals.BASE_URL+"/api/promo/gift/items";
    public static final String ABOUT_COMPANY_URL=Finals.BASE_URL+"/api/company/info";
    public static final String COMPANY_MODULES_URL=Finals.BASE_URL+"/api/company/modules";
    /**
     * Takes the city and then the street. String.format inserts both verbatim, so spaces or "&" in
     * them are not escaped here.
     */
    public static final String AUTO_COMPLETE_URL=Finals.BASE_URL+"/api/address/by_street?city=%s&street=%s";
    /**
     * The next four entries form the card payment endpoints: register a payment, query its status,
     * reverse it, and unbind a card.
     */
    public static final String REQUEST_REGISTER=Finals.BASE_URL+"/api/payment/register";
    public static final String REQUEST_STATUS=Finals.BASE_URL+"/api/payment/status";
    public static final String REQUEST_REVERSE=Finals.BASE_URL+"/api/payment/reverse";
    public static final String REQUEST_UNBIND=Finals.BASE_URL+"/api/payment/unbind";
    public static final String PROMOS_URL=Finals.BASE_URL+"/api/promo/list";
    public static final String REMAINDERS_URL=Finals.BASE_URL+"/api/remainders?item_id=%s";
    public static final String SHARE_INFO=Finals.BASE_URL+"/api/shared/invitation/info";
    public static final String SHARE_GET_URL=Finals.BASE_URL+"/api/shared/invitation/get_url";
    public static final String REVIEW_URL=Finals.BASE_URL+"/api/review";
    public static final String GEO_PUSH_ADD_URL=Finals.BASE_URL+"/api/geo_push/add";
    public static final String LOGIN_URL=Finals.BASE_URL+"/api/demo/login";
    public static final String PROMO_CODE_ACTIVATION =Finals.BASE_URL+"/api/promo_code/enter";
    /**
     * The PayPal bind and unbind endpoints are paired with two static policy documents that
     * follow.
     */
    public static final String BIND_PAYPAL_URL = Finals.BASE_URL + "/api/payment/paypal/bind";
    public static final String UNBIND_PAYPAL_URL = Finals.BASE_URL + "/api/payment/paypal/unbind";
    public static final String PAYPAL_PRIVACY_POLICY = Finals.BASE_URL + "/docs/paypal_privacy_policy.html";
    public static final String PAYPAL_USER_AGREEMENT = Finals.BASE_URL + "/docs/paypal_user_agreement.html";
    /**
     * Goes through the server's proxy path instead of the normal API tree, as does the cities
     * entry at the end.
     */
    public static final String PROXY_URL = Finals.BASE_URL + "/api/proxy/unified_app/companies";
    public static final String PROMO_CODES_URL = Finals.BASE_URL + "/api/promo_code/history?client_id=%s";
    public static final String SHARED_ITEMS_URL = Finals.BASE_URL + "/api/shared/gift/items";
    public static final String SEND_GIFT_URL = Finals.BASE_URL + "/api/shared/gift/get_url";
    /**
     * Subscription purchase, info and tariff endpoints, all without placeholders.
     */
    public static final String ABONEMENT_BUY_URL=Finals.BASE_URL+"/api/subscription/buy";
    public static final String ABONEMENT_INFO_URL=Finals.BASE_URL+"/api/subscription/info";
    public static final String ABONEMENT_TARIFFS_URL=Finals.BASE_URL+"/api/subscription/tariffs";
    public static final String UNIFIED_CITIES_URL = Finals.BASE_URL + "/api/proxy/unified_app/cities";
}
