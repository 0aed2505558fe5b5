/*
 * Exercises the account settings screen and its editors against a signed-in StandIn, reading
 * results back from StandIn's "account" object. The editors cover keywords, description, e-mail,
 * password, cellphone and avatar. Further tests cover logout, a failing zip-code service, a token
 * refresh and a network failure after leaving the phone editor. The private waitFor compares a
 * Callable<String> with an expected text over up to 400 idle rounds, using finishing and
 * dialogMessage as the usual probes. answerDialog types into the latest dialog's field and presses
 * OK, which answers both password and SMS-code prompts.
 */
package net.cybelio.android.panel.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.LoginActivity;
import net.cybelio.android.panel.R;
import net.cybelio.android.panel.TestSupport;
import net.cybelio.android.panel.TagCompletionView;
import net.cybelio.sdk.CYBELIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

/**
 * Job 9: the account settings screen and its editors against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private StandIn standIn;
    /**
     * StandIn's live account object, so assertions read what the server stored.
     */
    private JSONObject account;

    @Before
    public void start() throws Exception {
        // Spinners report a selection after layout, as on a phone, not inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        standIn = StandIn.start();
        account = standIn.data.getJSONObject("account");
        TestSupport.signIn(standIn, RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        standIn.stop();
        // Cleared after the server stops so that later classes keep Robolectric's default.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void profileShows_wrongPasswordRefused_genderAndKeywordsSaved() throws Exception {
        // openSettings returns only once the account has loaded and the name shows "emma".
        final SettingActivity setting = openSettings();
        assertEquals("艾瑪", text(setting, R.id.display_name_txt));
        assertEquals("emma@mail.example", text(setting, R.id.email_txt));
        assertEquals("912345678", text(setting, R.id.phone_txt));
        assertEquals("3 個部落格關鍵字", text(setting, R.id.tag_txt));
        assertEquals("台北市", spinner(setting, R.id.area_spinner).getSelectedItem());
        assertEquals("大安區", spinner(setting, R.id.sub_area).getSelectedItem());
        assertEquals("女", spinner(setting, R.id.gender_spinner).getSelectedItem());

        AddTagActivity tags = Robolectric.buildActivity(AddTagActivity.class).setup().get();
        // Idling lets the tag screen load the three stored keywords as tokens.
        idle();
        TagCompletionView tokens = tags.findViewById(R.id.tag_completion);
        assertEquals(3, tokens.getObjects().size());
        tokens.append("咖啡");
        shadowOf(tags).clickMenuItem(R.id.action_save);
        // The keywords are stored through Helper only; StandIn is expected to receive them with
        // the settings save below.
        assertEquals("旅行,美食,攝影,咖啡", Helper.getKeyword(tags));

        // Index 0 is expected to save as gender "M"; the idle lets the listener hear of the
        // selection under real spinner selection.
        spinner(setting, R.id.gender_spinner).setSelection(0);
        idle();
        shadowOf(setting).clickMenuItem(R.id.action_save);
        // Saving asks for the password; a wrong one must be refused with a message and leave
        // gender "F" on StandIn.
        answerDialog("wrong");
        waitFor(SettingActivityTest::dialogMessage, "輸入資料有誤! \n密碼錯誤");
        assertEquals("F", account.getString("gender"));

        shadowOf(setting).clickMenuItem(R.id.action_save);
        answerDialog(account.getString("password"));
        // With the right password, the screen closes and both gender and keywords reach StandIn.
        waitFor(finishing(setting), "true");
        assertEquals("M", account.getString("gender"));
        assertEquals("旅行,美食,攝影,咖啡", account.getJSONObject("blog").getString("keyword"));
    }

    @Test
    public void logoutClearsTokensAndShowsSignInOnceThePlatformLogoutEnds() throws Exception {
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.logout_view).performClick();
        // Logging out clears the stored tokens and user id at once, but the sign-in screen waits
        // for the platform logout.
        assertNull(CYBELIO.getOauthAccessToken(setting));
        assertNull(CYBELIO.getOauthRefreshToken(setting));
        assertNull(Helper.getUserId(setting));
        idle();
        assertNull(shadowOf(setting).getNextStartedActivity());

        // The browser's part: the dialog's WebView loads the platform's logout, which redirects back.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView web = (WebView) shadowOf(dialog).getView();
        // The test fetches the logout address the WebView loaded, without following redirects, to
        // read where it sends the browser.
        HttpURLConnection logout = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        logout.setInstanceFollowRedirects(false);
        // Passing that redirect target to the WebViewClient plays the WebView following it; the
        // dialog must then close and LoginActivity start.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, logout.getHeaderField("Location"));
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOpenWhileTheZipCodeServiceFails() throws Exception {
        // As on the first visit after the app starts; the zip-code service answers with an error.
        TwzipcodeUpdateManager.area_data = null;
        TwzipcodeUpdateManager.sub_area_data = null;
        // With both static fields cleared, the screen has to fetch zip data, and this version
        // value makes that fetch end in an error.
        standIn.data.getJSONObject("settings").put("zipcode_version", "unavailable");
        SettingActivity setting = openSettings();
        // The area spinner must still show 台北市 when that fetch fails.
        assertEquals("台北市", spinner(setting, R.id.area_spinner).getSelectedItem());
    }

    @Test
    public void editorsChangeTheAccount() throws Exception {
        // The description is seeded in Helper before the editor is built.
        Helper.setBlogDescription(RuntimeEnvironment.getApplication(), "舊的描述");
        EditAccountDescriptionActivity description = Robolectric.buildActivity(EditAccountDescriptionActivity.class).setup().get();
        ((TextView) description.findViewById(R.id.blog_description_edit)).setText("新的描述");
        shadowOf(description).clickMenuItem(R.id.action_save);
        waitFor(finishing(description), "true");
        assertEquals("新的描述", account.getJSONObject("blog").getString("description"));

        Helper.setEmail(RuntimeEnvironment.getApplication(), account.getString("email"));
        EditAccountEmailActivity email = Robolectric.buildActivity(EditAccountEmailActivity.class).setup().get();
        EditText emailText = email.findViewById(R.id.email_txt);
        // An invalid address shows the checker's message at once, and saving it opens no password
        // dialog.
        emailText.setText("not-an-address");
        assertEquals("請輸入正確Email格式.", ((TextView) email.findViewById(R.id.email_checker)).getText().toString());
        shadowOf(email).clickMenuItem(R.id.action_save);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        emailText.setText("emma@new.example");
        shadowOf(email).clickMenuItem(R.id.action_save);
        answerDialog(account.getString("password"));
        // A valid address needs the password; StandIn then changes the e-mail, and the screen asks
        // the user to verify it.
        waitFor(SettingActivityTest::dialogMessage,
                "您所更改的E-mail尚未生效，請至您所填寫的E-mail信箱收取認證信並完成驗證，完成後您的E-mail即開始生效。");
        assertEquals("emma@new.example", account.getString("email"));
        // OK on that message closes the editor.
        pressOk();
        assertTrue(email.isFinishing());
        // On a later visit, OK on an error leaves the page open to correct the input.
        EditAccountEmailActivity again = Robolectric.buildActivity(EditAccountEmailActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.email_txt)).setText("emma@other.example");
        shadowOf(again).clickMenuItem(R.id.action_save);
        answerDialog("wrong");
        waitFor(SettingActivityTest::dialogMessage, "輸入資料有誤! \n密碼錯誤");
        pressOk();
        assertFalse(again.isFinishing());

        // The password editor takes the current password and the new one twice, with no dialog.
        EditAccountPasswordActivity password = Robolectric.buildActivity(EditAccountPasswordActivity.class).setup().get();
        ((TextView) password.findViewById(R.id.current_password)).setText(account.getString("password"));
        ((TextView) password.findViewById(R.id.new_password)).setText("new-secret");
        ((TextView) password.findViewById(R.id.new_password_confirm)).setText("new-secret");
        shadowOf(password).clickMenuItem(R.id.action_save);
        waitFor(finishing(password), "true");
        assertEquals("new-secret", account.getString("password"));

        // The calling code comes from Helper and is expected on StandIn together with the number.
        Helper.setCallingCode(RuntimeEnvironment.getApplication(), "+592");
        EditAccountCellphoneActivity phone = Robolectric.buildActivity(EditAccountCellphoneActivity.class).setup().get();
        idle();
        ((TextView) phone.findViewById(R.id.phone_txt)).setText("987654321");
        shadowOf(phone).clickMenuItem(R.id.action_save);
        waitFor(SettingActivityTest::dialogMessage, "請輸入驗證碼");
        // Saving the number asks for an SMS code, read here from StandIn's settings.
        answerDialog(standIn.data.getJSONObject("settings").getJSONObject("sms").getString("code"));
        waitFor(finishing(phone), "true");
        assertEquals("987654321", account.getString("phone"));
        assertEquals("+592", account.getString("calling_code"));
        assertEquals("987654321", Helper.getPhoneNumer(phone));

        CameraAvatarActivity avatar = Robolectric.buildActivity(CameraAvatarActivity.class).setup().get();
        // Choosing a photo from the phone starts a pick for result, answered with a 4x4 PNG
        // written to the cache directory.
        avatar.findViewById(R.id.avatar_from_phone).performClick();
        Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        File photo = new File(avatar.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(finishing(avatar), "true");
        // StandIn keeps the avatar as a {{base}} template with a version query; the file it serves
        // must have the written file's length.
        assertEquals("{{base}}/img/avatars/emma.png?v=2", account.getString("avatar"));
        HttpURLConnection image = (HttpURLConnection) new URL(standIn.base + "/img/avatars/emma.png").openConnection();
        assertEquals(photo.length(), image.getContentLengthLong());

        // Back on the settings screen the avatar reloads from its address, here one with no query.
        account.put("avatar", "{{base}}/img/avatars/emma.png");
        // The controller is kept so that the screen can be paused and resumed later.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        final ImageView shown = openSettings(controller.get()).findViewById(R.id.avatar_img);
        TestSupport.waitFor(() -> width(shown) != null);
        // Clearing the shown image and cycling the lifecycle checks that resuming loads the avatar
        // again, from the address without a query.
        shown.setImageDrawable(null);
        controller.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> width(shown) != null);
        assertEquals(4, (int) width(shown));
    }

    @Test
    public void passwordChangedAfterTheAccessTokenIsRefreshed() throws Exception {
        EditAccountPasswordActivity password = Robolectric.buildActivity(EditAccountPasswordActivity.class).setup().get();
        ((TextView) password.findViewById(R.id.current_password)).setText(account.getString("password"));
        ((TextView) password.findViewById(R.id.new_password)).setText("new-secret");
        ((TextView) password.findViewById(R.id.new_password_confirm)).setText("new-secret");
        // The tokens expire after the fields are filled, so the save request meets them and must
        // refresh.
        standIn.expireAccessTokens();
        shadowOf(password).clickMenuItem(R.id.action_save);
        waitFor(finishing(password), "true");
        assertEquals("new-secret", account.getString("password"));
    }

    @Test
    public void networkFailureAfterLeavingThePhoneEditorShowsNoDialog() throws Exception {
        EditAccountCellphoneActivity phone = Robolectric.buildActivity(EditAccountCellphoneActivity.class).setup().get();
        idle();
        ((TextView) phone.findViewById(R.id.phone_txt)).setText("987654321");
        // The completed-task count of AsyncTask's pool, taken before saving, tells when the save
        // request has ended.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = requests.getCompletedTaskCount();
        System.setProperty("cybelio.redirect", "http://127.0.0.1:1"); // nothing listens there: no connection
        shadowOf(phone).clickMenuItem(R.id.action_save);
        // The editor is finished before the request fails, so the failure reaches a closed screen,
        // which must show no dialog.
        phone.finish();
        TestSupport.waitFor(() -> requests.getCompletedTaskCount() > done);
        // The idle runs whatever the failed task posted to the main looper.
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private SettingActivity openSettings() throws Exception {
        return openSettings(Robolectric.buildActivity(SettingActivity.class).setup().get());
    }

    private SettingActivity openSettings(final SettingActivity setting) throws Exception {
        // Polls until the name field shows "emma"; one more idle then runs work posted afterwards.
        waitFor(new Callable<String>() {
            public String call() {
                TextView name = setting.findViewById(R.id.name_txt);
                return name.getText().toString();
            }
        }, "emma");
        idle();
        return setting;
    }

    /**
     * Gives isFinishing as text so that it fits waitFor, which expects "true".
     */
    private static Callable<String> finishing(final Activity activity) {
        return new Callable<String>() {
            public String call() {
                return String.valueOf(activity.isFinishing());
            }
        };
    }

    private static void pressOk() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the screen react to the button before the caller checks it.
        idle();
    }

    /** The width of the image shown, or null while none is. */
    private static Integer width(ImageView image) {
        // Assumes a BitmapDrawable; no drawable or no bitmap gives null.
        Bitmap bitmap = image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap == null ? null : bitmap.getWidth();
    }

    /** Types into the latest dialog's text field and presses OK. */
    private static void answerDialog(String text) throws InterruptedException {
        // The first idle shows any dialog still posted; the last one lets the screen act on OK.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A missing dialog gives null, so waiting goes on; String.valueOf turns a null message
        // into "null", which matches no expected text.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String waitFor(Callable<String> value, String expected) throws Exception {
        String seen = null;
        // Up to 400 rounds of idle plus a 20 ms sleep, about 8 s in all. The value is read before
        // each idle, so a value that is already ready returns at once.
        for (int i = 0; i < 400; i++) {
            seen = value.call();
            if (expected.equals(seen)) {
                return seen;
            }
            idle();
        }
        // After the last round, assertEquals fails and reports the last value seen.
        assertEquals(expected, seen);
        return seen;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // idle runs only main-looper tasks already due; the sleep gives real time to background
        // requests and StandIn's threads.
        Thread.sleep(20);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Spinner spinner(Activity activity, int id) {
        // findViewById infers Spinner from the return type, so a wrong id fails here with a
        // ClassCastException.
        return activity.findViewById(id);
    }
}
