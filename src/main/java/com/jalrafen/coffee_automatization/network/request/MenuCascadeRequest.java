/*
 * Loads the menu with the frame flag and keeps it in the MenuStoring singleton. LoganSquare parses
 * the body straight into a Menu on Volley's worker thread. The listener then stores it and sets
 * SplashActivity.menuLoaded, while any failure shows a long toast and sets the shared error flag.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.util.MenuStoring;

import java.io.IOException;

public class MenuCascadeRequest extends PrettyBaseRequest<Menu> {

    public MenuCascadeRequest(final Context mContext) {
        super(mContext, Method.GET,
                Constants.MENU_URL + "&request_menu_frame=true",
                new Response.Listener<Menu>() {
                    @Override
                    public void onResponse(Menu response) {
                        MenuStoring.getInstance().setMenu(response);
                        SplashActivity.menuLoaded = true;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The same toast is shown for network errors and parse errors alike.
                        Toast.makeText(mContext, "Произошла ошибка. Проверьте интернет подключение",
                                Toast.LENGTH_LONG).show();
                        SplashActivity.errorInMenuShopsInfoLoading = true;
                    }
                });
    }

    @Override
    protected Response<Menu> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            Menu menu = LoganSquare.parse(new String(response.data), Menu.class);
            result = Response.success(menu, null);
        } catch (IOException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }

        return result;
    }

}
