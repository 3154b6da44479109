/*
 * Hands AboutCompanyRequest, PaymentTypesRequest and PromoRequest made-up JSON answers through
 * deliverResponse, with the application context, and checks what each stores when the lists it
 * reads are missing or hold an odd element.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.PromoData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Answers to the start's requests that lack a list they read: the rest of the answer is taken. */
public class StartAnswersTest extends AppTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void answersWithoutTheirListsAreTakenWithoutThem() throws Exception {
        // The flag is static, so it is cleared first; its turning true shows the answer without
        // delivery cities was still taken.
        SplashActivity.deliveryTypesLoaded = false;
        new AboutCompanyRequest(ctx).deliverResponse(new JSONObject("{\"phone\": \"+74950000000\","
                + " \"share_invitation\": {}, \"share_gift\": {}, \"wallet\": {}, \"colors\": {\"action\": \"0xFF8800\"},"
                + " \"push_channels\": {\"company\": \"company\", \"client\": \"client_%s\", \"order\": \"order_%s\"}}"));
        assertTrue(SplashActivity.deliveryTypesLoaded);
        assertEquals("+74950000000", CompanyData.getPhone(ctx));
        assertTrue(CompanyData.getDeliveryCities(ctx).isEmpty());
        assertTrue(CompanyData.getEmails(ctx).isEmpty());

        // Setting the cash flag first means the false read after an empty answer shows that answer
        // clearing it.
        PaymentTypesData.setCashFlag(ctx, true);
        new PaymentTypesRequest(ctx).deliverResponse(new JSONObject("{}"));
        assertFalse(PaymentTypesData.getCashFlag(ctx));

        new PromoRequest(ctx).deliverResponse(new JSONObject("{}"));
        // The first element of news is a string, not an object; the object after it still gives
        // the promo text.
        new PromoRequest(ctx).deliverResponse(new JSONObject("{\"news\": [\"\", {\"id\": 5, \"text\": \"Новинка\"}]}"));
        assertEquals("Новинка", PromoData.getPromoText(ctx));
    }
}
