/*
 * Stores module JSON in a private preferences file keyed by module type, plus free-form string
 * values keyed by type, group id and field id. setModule writes raw JSON under a key such as
 * "type=5". getModule reads it back and picks the model class from the type, and hasModule only
 * checks that the key exists. clearModules removes module blobs for types 0 to 99 but leaves the
 * values written by setModuleInfo in place.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.type0.ModuleType0;
import com.jalrafen.coffee_automatization.model.type3.AdditionOrderFields;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.type5geopush.GeoPushInfo;
import com.jalrafen.coffee_automatization.model.type7.MivakoGift;

import java.io.IOException;

public class ModulesData {


    private static final String MODULES = "modules.emp";

    private static SharedPreferences mSettings;

    /**
     * Key formats: type 3 gives "type=3", and type 3 with group "g" and field "f" gives "type=3,
     * group_id=g, field_id=f".
     */
    private static String MODULE = "type=%d";
    private static String MODULE_INFO = "type=%d, group_id=%s, field_id=%s";



    /**
     * Module type codes. REMAINDERS has no case in getModule's switch, so getModule returns null
     * for it.
     */
    public static final int SUBSCRIPTION = 0;
    public static final int ADDITIONAL_ORDER_FIELDS = 3;
    public static final int GEOPUSH_INFO = 5;
    public static final int MIVAKO_GIFT = 7;
    public static final int REMAINDERS = 10;


    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(ModulesData.MODULES, Context.MODE_PRIVATE);

        return mSettings;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }


    /**
     * Stores the value under the composed key, so values for different groups or fields of one
     * type do not overwrite each other.
     */
    public static void setModuleInfo(int type, String group_id, String field_id, String value, Context mContext){
        SharedPreferences.Editor editor = ModulesData.getEditor(mContext);
        editor.putString(String.format(MODULE_INFO, type, group_id, field_id), value);
        editor.commit();
    }

    public static String getModuleInfo(int type, String group_id, String field_id, Context mContext){
        return ModulesData.getInstance(mContext).getString(String.format(MODULE_INFO, type, group_id, field_id ), "");
    }


    /**
     * True once setModule has stored anything for the type, even text that would not parse.
     */
    public static Boolean hasModule(Context context, int type){
        return ModulesData.getInstance(context).contains(String.format(MODULE, type));
    }

    public static void clearModules(Context mContext){
        SharedPreferences.Editor editor = ModulesData.getEditor(mContext);

        // Only module keys for types 0 to 99 are removed; a type of 100 or more, and every
        // module-info key, stays in place.
        for(int i=0; i<100; i++){
            editor.remove(String.format(MODULE, i));
        }

        editor.commit();
    }




    /**
     * Returns the parsed model as Object, so callers must cast it to the class that matches the
     * type. Types without a case, or a parse IOException, give null.
     */
    public static Object getModule(Context context, int type) {

        String key = String.format(MODULE, type);
        String module = ModulesData.getInstance(context).getString(key, "");

        switch (type) {
            case SUBSCRIPTION: {
                try {
                    return LoganSquare.parse(module, ModuleType0.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }


            case ADDITIONAL_ORDER_FIELDS: {
                try {
                    return LoganSquare.parse(module, AdditionOrderFields.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // Type 4 is decoded as AdditionalProfileFields.
            case 4: {
                try {
                    return LoganSquare.parse(module, AdditionalProfileFields.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            case GEOPUSH_INFO: {
                try {
                    return LoganSquare.parse(module, GeoPushInfo.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            case MIVAKO_GIFT: {
                try {
                    return LoganSquare.parse(module, MivakoGift.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;

    }

    /**
     * Stores the JSON text unparsed and replaces any earlier module of the same type.
     */
    public static void setModule(Context context, int type, String module) {
        SharedPreferences.Editor editor = ModulesData.getEditor(context);
        String key = String.format(MODULE, type);
        editor.putString(key, module);
        editor.commit();
    }

}
