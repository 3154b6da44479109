/*
 * Robolectric tests of the profile screen and the client data behind it. They cover the user-info
 * dialog's fields and how they reach the stub backend's client record. They also cover the phone
 * check before card binding, additional fields sent as one "extra" group, and data left by a
 * previous app in shared preferences and encrypted card stores. Further tests cover VK and
 * Facebook logins filling the header, a status push refreshing the wallet, and the owner's contact
 * card read at start. OwnerProfile serves that contact card, and yourData, yourDataDialog and
 * header open the toolbar dialog and read the header.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.google.gson.JsonParser;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.util.SecurePreferences;
import com.jalrafen.coffee_automatization.AppTest;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.CardsActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.SocialNetworksData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact data, additional profile fields, social accounts, the previous app's data. */
public class ProfileTest extends AppTest {

    @Test
    public void contactDataEnteredOnProfileIsShownAndHeldByBackend() {
        MainActivity main = startApp();
        main.findViewById(R.id.nav_profile).performClick();
        // The dialog's fields are name, phone, e-mail and then the additional fields, in that
        // order.
        Dialog dialog = yourData(main);
        List<EditText> fields = edits(dialog);
        fields.get(0).setText("Анна Смирнова");
        fields.get(1).setText("+7 912 345-67-89");
        fields.get(2).setText("anna@example.org");
        fields.get(3).setText("Рога и копыта");
        ok(dialog);
        // Each of the header's three texts ends with a newline; the company value stays out of the
        // header.
        assertEquals("Анна Смирнова\n+7 912 345-67-89\nanna@example.org\n", header(main));
        String id = UserData.getClientID(main);
        // The backend is updated asynchronously, so the test waits for the name before reading the
        // other fields.
        waitFor(() -> "Анна Смирнова".equals(backend.client(id).name));
        Store.Client client = backend.client(id);
        assertEquals("+7 912 345-67-89", client.phone);
        assertEquals("anna@example.org", client.email);
        // The additional field reaches the client under groups → extra → company.
        assertEquals("Рога и копыта", client.groups.getAsJsonObject("extra").get("company").getAsString());
    }

    @Test
    public void emptyPhoneIsAskedForBeforeCardBinding() {
        MainActivity main = startApp();
        UserData.setUserName(main, "Вера");
        // An empty phone is stored, so binding a card must ask for one.
        UserData.setUserPhone(main, "");
        main.findViewById(R.id.nav_settings).performClick();
        // Row 1 of the settings list opens the cards screen.
        shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(1);
        assertEquals(CardsActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        CardsActivity cards = next(main, CardsActivity.class).get();
        ListView list = (ListView) cards.findViewById(R.id.listView);
        // The last row of the cards list is the one that requires a phone first.
        shadowOf(list).performItemClick(list.getCount() - 1);
        idle();
        assertEquals("Укажите ваш телефон", ShadowToast.getTextOfLatestToast());
        // the dialog offers "+7", which alone counts as no phone
        Dialog dialog = ((DialogFragment) cards.getSupportFragmentManager()
                .findFragmentByTag(UserInfoDialogFragment.TAG)).getDialog();
        assertEquals("+7", edits(dialog).get(1).getText().toString());
        ok(dialog);
        // Confirming with the offered "+7" stores an empty phone.
        assertEquals("", UserData.getUserPhone(cards));
        shadowOf(list).performItemClick(list.getCount() - 1);
        // The second tap shows the same toast again, which makes two in all.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Укажите ваш телефон", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void additionalFieldsAreSentAsGroupsInTheirOrder() {
        MainActivity main = startApp();
        String id = UserData.getClientID(main);
        main.findViewById(R.id.nav_profile).performClick();
        List<EditText> fields = edits(yourData(main));
        // The additional fields' hints are their titles, and they follow the fixed fields in the
        // order given.
        assertEquals("Компания", fields.get(3).getHint().toString());
        assertEquals("День рождения", fields.get(4).getHint().toString());
        fields.get(3).setText("Ромашка");
        // The birthday is left empty in the first save.
        fields.get(4).setText("");
        ok(yourDataDialog(main));
        waitFor(() -> backend.client(id).groups != null
                && "Ромашка".equals(backend.client(id).groups.getAsJsonObject("extra").get("company").getAsString()));
        // reopened, the dialog shows the stored value and the whole group goes again
        Dialog dialog = yourData(main);
        fields = edits(dialog);
        // The value stored on the first save refills the field.
        assertEquals("Ромашка", fields.get(3).getText().toString());
        fields.get(4).setText("01.02.1990");
        ok(dialog);
        // The test waits until the backend's groups equal the whole object, with both fields in
        // it.
        waitFor(() -> JsonParser.parseString("{\"extra\":{\"birthday\":\"01.02.1990\",\"company\":\"Ромашка\"}}")
                .equals(backend.client(id).groups));
    }

    @Test
    public void previousAppProfileAndCardArriveAfterRegistrationOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // The previous app's profile is written before startApp, so it is there when the app
        // starts.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("user_name", "Галина")
                .putString("user_comment", "+7 900 111-22-33")
                .putString("user_mail", "galina@example.org")
                .putString("address", "{\"city\":\"Москва\",\"street\":\"Тверская\",\"home\":\"1\",\"apartment\":\"2\"}")
                .commit();
        // Two encrypted stores keep the card's binding id and its expiry under the card number.
        new SecurePreferences(app, "appCards", "SomeSecretKey", false).put("4111111111111111", "binding-7");
        new SecurePreferences(app, "appCardsInfo", "SomeSecretKey", false).put("4111111111111111", "202712");
        MainActivity main = startApp();
        main.findViewById(R.id.nav_profile).performClick();
        idle();
        assertEquals("Галина\n+7 900 111-22-33\ngalina@example.org\n", header(main));
        // The card list shows the brand, the masked number and the expiry from the second store.
        assertTrue(texts(main.findViewById(R.id.pager)).contains("VISA\n**** **** **** 1111\n12/27\n"));
        assertEquals("binding-7", PaymentManager.getCards(main).get(0).getBindingId());
        // The address JSON becomes a delivery street formatted as "street, house, кв. apartment".
        assertEquals("Тверская, 1, кв. 2", UserData.getDeliveryStreet(main).toString());
        // edited in the profile's own dialog, the name stays through the next registration
        main.findViewById(R.id.name).performClick();
        android.app.AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        edits(edit).get(0).setText("Галина Петровна");
        edit.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(header(main).startsWith("Галина Петровна\n"));
        // A second start repeats registration. The edited name survives, and the card is not
        // imported twice.
        MainActivity again = startApp();
        again.findViewById(R.id.nav_profile).performClick();
        assertTrue(header(again).startsWith("Галина Петровна\n"));
        assertEquals(1, PaymentManager.getCards(again).size());
    }

    @Test
    public void vkAndFacebookAccountsFillNameAndPhoto() throws Exception {
        MainActivity main = startApp();
        // The name is emptied so the social account can fill it.
        UserData.setUserName(main, "");
        main.findViewById(R.id.nav_profile).performClick();
        ImageView photo = (ImageView) main.findViewById(R.id.photo);
        // The placeholder drawable is kept so that a change to the photo can be detected.
        Drawable placeholder = photo.getDrawable();
        // VK: the SDK hands over a token after its login, then answers users.get
        main.findViewById(R.id.vk).performClick();
        VKAccessToken token = new VKAccessToken();
        token.accessToken = "vk-token";
        token.userId = "42";
        // The token goes through the SDK's listener, and the last VK request is then answered with
        // a users.get reply whose photo URL points at the stub server.
        VKSdk.getListener().onReceiveNewToken(token);
        VKRequest.getLastRequest().deliver(new JSONObject("{\"response\":[{\"first_name\":\"Дмитрий\","
                + "\"last_name\":\"Орлов\",\"photo_200\":\"" + backend.baseUrl() + "/img/vk.png\"}]}"));
        waitFor(() -> photo.getDrawable() != null && photo.getDrawable() != placeholder);
        assertTrue(header(main).startsWith("Дмитрий Орлов\n"));
        assertTrue(SocialNetworksData.isAuth(SocialNetworksData.Network.VK, main));
        // Facebook: its login screen opens; after it the SDK sets the current profile
        main.findViewById(R.id.fb).performClick();
        // Tapping fb only starts FacebookActivity; the profile is set by hand to act as the
        // login's result.
        assertEquals(FacebookActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Profile.setCurrentProfile(new Profile("1001", "Иван", null, "Петров", "Иван Петров", null));
        idle();
        assertTrue(SocialNetworksData.isAuth(SocialNetworksData.Network.FB, main));
        // The stored picture is the Facebook profile picture URI at 500 × 500.
        assertEquals(Profile.getCurrentProfile().getProfilePictureUri(500, 500).toString(), UserData.getUserPic(main));
        // a stored name is kept
        assertTrue(header(main).startsWith("Дмитрий Орлов\n"));
    }

    @Test
    public void bonusBalanceFromStatusPushShowsOnProfile() {
        MainActivity main = startApp();
        // A NaN balance hides the bonus view.
        UserData.setWalletBalance(main, Float.NaN);
        main.findViewById(R.id.nav_profile).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.bonus).getVisibility());
        backend.client(UserData.getClientID(main)).wallet = 37.5;
        // A status push with order_status 5 makes the app fetch the client's balance again.
        push(main, "{\"order_id\":\"77\",\"order_status\":5,\"head\":\"Заказ\",\"text\":\"Заказ выполнен\"}");
        waitFor(() -> UserData.getWalletBalance(main) == 37.5f);
        main.findViewById(R.id.nav_profile).performClick();
        // The balance is shown with two decimals.
        assertEquals("37.50\n", texts(main.findViewById(R.id.bonus)));
    }

    @Test
    public void ownersProfileWithoutPhotoGivesTheBackendTheName() {
        // OwnerProfile is registered under the contacts authority before the first start, so the
        // app's owner-profile query reaches it.
        Robolectric.setupContentProvider(OwnerProfile.class, ContactsContract.AUTHORITY);
        startApp();
        // the client is known to the backend on the next start
        MainActivity main = startApp();
        String id = UserData.getClientID(main);
        waitFor(() -> "Олег".equals(backend.client(id).name));
    }

    /** The phone owner's own contact card: a name and no photo. */
    public static class OwnerProfile extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns. The row has four values, so
            // addRow throws unless four columns are asked for. The fourth value is the missing
            // photo.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Олег", "owner", null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query returns data; the other provider methods return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The toolbar action "Ваши данные" on the profile screen; returns its dialog. */
    private static Dialog yourData(MainActivity main) {
        idle();
        ArrayList<View> found = new ArrayList<>();
        // The toolbar action is found by its title text, and get(0) throws if no view shows that
        // title.
        main.findViewById(R.id.toolbar).findViewsWithText(found, main.getString(R.string.yourData), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Running the loop lets the dialog fragment attach before it is looked up.
        idle();
        return yourDataDialog(main);
    }

    private static Dialog yourDataDialog(MainActivity main) {
        // The fragment is looked up afresh on each call; getDialog() works only while it is
        // attached.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(UserInfoDialogFragment.TAG)).getDialog();
    }

    /** Name, phone and e-mail of the profile's header. */
    private static String header(MainActivity main) {
        // Each text ends with a newline, so the result reads as "name\nphone\nmail\n".
        return texts(main.findViewById(R.id.name)) + texts(main.findViewById(R.id.phone)) + texts(main.findViewById(R.id.email));
    }
}
