/*
 * Static helpers shared across the app's screens: styling a number picker's divider and toasts,
 * sizing a list view to fit all its rows, rounding distances for display, and formatting dates and
 * opening-hours schedules. They also show a page in a dialog and map share-target package names to
 * codes. The only shared state is one date formatter. snackbar, logError and logVerbose have empty
 * bodies, so calls to them, such as the logging in the push receiver, produce nothing.
 */
package com.jalrafen.coffee_automatization.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Helper
{
    /**
     * Swaps the picker's selection divider drawable by finding the declared field named
     * "mSelectionDivider" through reflection. If no field has that name, the picker is left
     * unchanged, and failures while setting it are only logged.
     */
    public static void setDividerColor(NumberPicker picker, Context context)
    {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields)
        {
            if (pf.getName().equals("mSelectionDivider"))
            {
                // setAccessible lets reflection write the field whatever its access modifier.
                pf.setAccessible(true);
                try
                {
                    pf.set(picker, context.getResources().getDrawable(
                            R.drawable.rectangle));
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public static void toast(Context ctx, String text)
    {
        Toast toast = Toast.makeText(ctx.getApplicationContext(), text,
                Toast.LENGTH_SHORT);
        // Finds the toast's standard message view to center its text; the null check covers a
        // layout without that view.
        TextView v = (TextView) toast.getView().findViewById(
                android.R.id.message);
        if (v != null)
            v.setGravity(Gravity.CENTER);
        toast.show();
    }

    public static void snackbar(Context ctx, String text)
    {
    }

    public static void logError(String errorMessage)
    {
    }

    public static void logVerbose(String verboseMessage)
    {
    }

    /**
     * Fixes the list's height to the full height of all rows: padding, plus each row's measured
     * height, plus one divider between each pair of rows. With 3 rows of 100 px, 10 px total
     * padding and 2 px dividers, that is 10 + 300 + 2 × 2 = 314, or 318 with divideLast.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean divideLast)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            // pre-condition
            return;
        }

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem instanceof ViewGroup)
            {
                // Rows that are ViewGroups get WRAP_CONTENT list params, so measuring uses their
                // natural size instead of params they may lack.
                listItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }

            // A measure spec of 0 is UNSPECIFIED, so each row reports its unconstrained height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        if (divideLast)params.height += 4;
        listView.setLayoutParams(params);
    }

    /**
     * Takes a distance in kilometres and returns a rounded label. Below 1 km the metres are
     * truncated (0.4567 gives "456" plus the meter string). Below 3 km it rounds to the nearest
     * half kilometre (1.3 gives "1.5", 2.8 gives "3"). From 3 km it rounds half up to whole
     * kilometres (4.5 gives "5", 4.3 gives "4").
     */
    public static String calculateDistance(double distance, Context ctx)
    {
        String distanceStr = "";
        if (distance < 1)
            distanceStr = Integer.toString(((int) (distance * 1000.0))) + " " + ctx.getString(R.string.meter);
        else
        {
            double result;
            double floatTail = distance - ((int) distance);
            // Tails of exactly 0.25 or 0.75 fall to the whole-number branches below.
            if (floatTail > 0.25d && floatTail < 0.75d && (int) distance < 3)
            {
                result = ((int) distance) + 0.5d;
                distanceStr = Double.toString(result) + " " + ctx.getString(R.string.kilometer);
            } else
            {
                if (floatTail >= 0.75d && (int) distance < 3)
                {
                    result = ((int) distance) + 1.0d;
                } else if (floatTail <= 0.25d && (int) distance < 3)
                {
                    result = ((int) distance);
                } else
                {
                    if (floatTail >= 0.5d)
                        result = ((int) distance) + 1.0d;
                    else
                        result = ((int) distance);
                }
                // Whole results print without a decimal, so 2.0 becomes "2".
                distanceStr = Integer.toString((int) result) + " " + ctx.getString(R.string.kilometer);
            }
        }
        return distanceStr;
    }

    /**
     * One formatter shared by every dateString call: day.month.year and 24-hour time, in the
     * device's default time zone.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat(
            "dd.MM.yyyy, HH:mm");

    public static String dateString(Date orderAvailableDate)
    {
        return formatter.format(orderAvailableDate);
    }

    /**
     * Shows the URL in a cancelable dialog whose OK button dismisses it; LOAD_CACHE_ELSE_NETWORK
     * serves a cached copy whenever one exists.
     */
    public static void dialogWebView(Context mContext, String url, LayoutInflater inflater)
    {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View viewWithWeb = inflater.inflate(
                R.layout.webview_layout, null);
        WebView webView = (WebView) viewWithWeb
                .findViewById(R.id.webView);
        webView.getSettings().setCacheMode(
                WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(url);

        dialog.setView(viewWithWeb);
        dialog.setCancelable(true);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                mContext.getString(R.string.OK),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which)
                    {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        // Colouring comes after show() because AlertDialog.getButton returns null until the dialog
        // is created. Demo flavours parse the company's action colour string; the others use the
        // app's main colour.
        if (BuildConfig.FLAVOR.contains("demo"))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(CompanyData.getActionColor(mContext)));
        else
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.main));
    }

    /**
     * Each entry {"days":[1,5],"hours":"9-21"} becomes "пн-пт 9:00 - 21:00". Only the first and
     * last day are used, and unknown day codes add nothing. Entries are joined with ", ". A
     * failing entry is skipped; with none parsed the result is empty.
     */
    public static String parsingSchedule(JSONArray mSchedule)
    {
        String result = "";
        for (int i = 0; i < mSchedule.length(); i++)
        {
            int entryStart = result.length();
            try
            {
                JSONObject jsonItem = (JSONObject) mSchedule.get(i);
                JSONArray daysOfWeek = jsonItem.getJSONArray("days");
                String hours = jsonItem.getString("hours");
                // Only the first day code names the start of the range; the days between first and
                // last are not read.
                switch (daysOfWeek.getInt(0))
                {
                    case 1:
                        result = result + "пн";
                        break;
                    case 2:
                        result = result + "вт";
                        break;
                    case 3:
                        result = result + "ср";
                        break;
                    case 4:
                        result = result + "чт";
                        break;
                    case 5:
                        result = result + "пт";
                        break;
                    case 6:
                        result = result + "сб";
                        break;
                    case 7:
                        result = result + "вс";
                        break;
                }

                // A single-day entry gets no range, e.g. [6] gives "сб".
                if (daysOfWeek.length() > 1)
                {
                    result = result + "-";
                    switch (daysOfWeek.getInt(daysOfWeek.length() - 1))
                    {
                        case 1:
                            result = result + "пн";
                            break;
                        case 2:
                            result = result + "вт";
                            break;
                        case 3:
                            result = result + "ср";
                            break;
                        case 4:
                            result = result + "чт";
                            break;
                        case 5:
                            result = result + "пт";
                            break;
                        case 6:
                            result = result + "сб";
                            break;
                        case 7:
                            result = result + "вс";
                            break;
                    }
                }

                result = result + " ";

                // Splits the hours at the first "-". A string without "-" makes indexOf return -1,
                // so substring throws and the catch drops the entry.
                String hoursNew = hours.substring(0, hours.indexOf("-")) + ":00 - " + hours.substring(hours.indexOf("-") + 1) + ":00";

                result = result + hoursNew + ", ";
            } catch (Exception ex)
            {
                // What the failing entry appended is dropped.
                result = result.substring(0, entryStart);
                ex.printStackTrace();
            }
        }
        if (result.isEmpty())
            return result;
        // Capitalizes the first character and cuts the trailing ", " left by the last entry, e.g.
        // "пн-пт 9:00 - 21:00, " becomes "Пн-пт 9:00 - 21:00".
        return Character.toUpperCase(result.charAt(0)) + result.substring(1, result.lastIndexOf(", "));

    }

    /**
     * Ignores the context and always returns the same file URI for sharing.jpg under the sdcard
     * path.
     */
    public static Uri convertImageToURI(Context mContext)
    {
        return Uri.parse("file:///sdcard/" + File.separator + "sharing.jpg");
    }

    /**
     * Checks the lower-cased name for each substring in turn and returns the first hit's code, so
     * order matters: a name containing both "talk" and "gm" gives 2, and a name matching none
     * gives 8.
     */
    public static int packageToSNCode(String packageSN)
    {
        return packageSN.toLowerCase().contains("vk") ? 0 :
                packageSN.toLowerCase().contains("facebook") ? 1 :
                        packageSN.toLowerCase().contains("talk") ? 2 :
                                packageSN.toLowerCase().contains("gm") ? 3 :
                                        packageSN.toLowerCase().contains("whatsapp") ? 4 :
                                                packageSN.toLowerCase().contains("skype") ? 5 :
                                                        packageSN.toLowerCase().contains("twitter") ? 6 :
                                                                packageSN.toLowerCase().contains("instagram") ? 7 : 8;
    }

}
