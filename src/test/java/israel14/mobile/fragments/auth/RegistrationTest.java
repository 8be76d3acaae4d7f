/*
 * Exercises the registration form: opening it, local field checks, the country code lookup and
 * list, server field errors, and a successful registration. openForm, fill and register build on
 * each other and are reused by LoginTest and VerifyCodeTest. openForm waits for the captcha image
 * and the country code to load. fill types valid values, including the captcha the server made for
 * this session, and register submits and waits for VerifyCodeFragment. A static counter gives each
 * fill a new phone number.
 */
package israel14.mobile.fragments.auth;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.tools.SessionTool;
import standin.Account;
import standin.CatalogueEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Incremented before use in fill, so the first fill types 0541210001, the next 0541210002, and
     * so on while the class stays loaded.
     */
    private static int phones;

    /**
     * The fragment now in fragment_container, or null when there is none; the activity must be a
     * support FragmentActivity for the cast.
     */
    static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** From the app's start, opens the form and waits for its captcha image and country code. */
    static Activity openForm() {
        Activity login = TestApp.start();
        login.findViewById(R.id.register).performClick();
        // The form is usable only after both asynchronous loads have finished: the captcha
        // drawable and a non-empty country code label.
        TestApp.waitFor(() -> shown(login) instanceof RegistrationFragment
                && ((ImageView) login.findViewById(R.id.show_captcha)).getDrawable() != null
                && ((Button) login.findViewById(R.id.register_btn_country_code)).getText().length() > 0);
        return login;
    }

    static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Returns a real null when no error is set, so assertNull works; String.valueOf would give the
     * text "null" instead.
     */
    static String error(Activity form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Valid values (a new phone number each time), the captcha as its image shows it. */
    static void fill(Activity form, String email) {
        type(form, R.id.reg_name, "Dana Levi");
        type(form, R.id.reg_email, email);
        type(form, R.id.reg_confirm_email, email);
        type(form, R.id.reg_password, "secret1");
        type(form, R.id.reg_confirm_password, "secret1");
        type(form, R.id.reg_phone, "05412" + (10000 + ++phones));
        // Asks the server for the captcha it holds under this session's uuid, which is the one the
        // form's image shows.
        type(form, R.id.reg_set_captcha, TestApp.server.captcha(SessionTool.getInstance().getUuid()));
    }

    /** Registers from the app's start; returns the activity showing the verification screen. */
    static Activity register(String email) {
        Activity form = openForm();
        fill(form, email);
        form.findViewById(R.id.reg_join_us).performClick();
        // Returns only once the server has accepted the form and the verification fragment is
        // shown.
        TestApp.waitFor(() -> shown(form) instanceof VerifyCodeFragment);
        return form;
    }

    @Test
    public void registrationOpensVerification() {
        register("reg@mail.example");
        Account account = TestApp.server.account("reg@mail.example");
        // The default country code +972 is put before the typed number, so 0541210001 is stored as
        // +9720541210001; the number is the failure message.
        assertTrue(account.phone, account.phone.startsWith("+97205412"));
        assertFalse(account.active);
        // No log line may contain the password that fill typed.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("secret1"));
        }
    }

    @Test
    public void fieldChecksStopTheForm() {
        Activity form = openForm();
        // Submitting the untouched form marks every one of the seven required fields with the same
        // error.
        form.findViewById(R.id.reg_join_us).performClick();
        for (int id : new int[]{R.id.reg_name, R.id.reg_email, R.id.reg_confirm_email, R.id.reg_password,
                R.id.reg_confirm_password, R.id.reg_phone, R.id.reg_set_captcha}) {
            assertEquals(form.getString(R.string.register_required_error), error(form, id));
        }
        // One bad value per check on otherwise valid input: a digit in the name, an unequal email
        // confirmation, a three-character password and a letter in the phone.
        fill(form, "checks@mail.example");
        type(form, R.id.reg_name, "Dana 2");
        type(form, R.id.reg_confirm_email, "other@mail.example");
        type(form, R.id.reg_password, "abc");
        type(form, R.id.reg_phone, "12a45");
        form.findViewById(R.id.reg_join_us).performClick();
        assertEquals(form.getString(R.string.register_name_filter_error), error(form, R.id.reg_name));
        assertEquals(form.getString(R.string.register_email_equalto_error), error(form, R.id.reg_confirm_email));
        assertEquals(form.getString(R.string.register_password_length_error), error(form, R.id.reg_password));
        assertEquals(form.getString(R.string.register_phone_filter_error), error(form, R.id.reg_phone));
        // The email itself is valid, so it has no error, and the local checks stopped the form
        // before any account was created.
        assertNull(error(form, R.id.reg_email));
        assertNull(TestApp.server.account("checks@mail.example"));
    }

    @Test
    public void countryCodeFromProxyCheckThenFromTheList() {
        // Makes the server's lookup report France; the finally block restores Israel, which the
        // +972 prefix in registrationOpensVerification relies on.
        CatalogueEdit.country(TestApp.server, "France-Metropolitan");
        try {
            Activity form = openForm();
            Button code = form.findViewById(R.id.register_btn_country_code);
            assertEquals("+33", code.getText().toString());
            assertNotNull(((ImageView) form.findViewById(R.id.register_img_flag)).getDrawable());
            // Opens the code list; filtering by "Israel" leaves it as item 0, and clicking that
            // row sets +972 on the button.
            code.performClick();
            RegistrationFragment fragment = (RegistrationFragment) shown(form);
            fragment.edit_code_search.setText("Israel");
            fragment.listview_code_list.performItemClick(null, 0, 0);
            assertEquals("+972", code.getText().toString());
        } finally {
            CatalogueEdit.country(TestApp.server, "Israel");
        }
    }

    @Test
    public void serverFieldErrorsMarkTheirFields() {
        // Supplies an email that already has an account, for the third submission.
        Account existing = TestApp.account(false);
        Activity form = openForm();
        fill(form, "field@mail.example");
        // Wrong captcha: the server's reply is shown as the 11007 message on the captcha field,
        // and waitFor returns that error text once it is set.
        type(form, R.id.reg_set_captcha, "x");
        form.findViewById(R.id.reg_join_us).performClick();
        assertEquals(form.getString(R.string.registration_error_11007),
                TestApp.waitFor(() -> error(form, R.id.reg_set_captcha)));

        // Filling again restores the correct captcha and gives a new phone, so only the referral
        // code is wrong this time.
        fill(form, "field@mail.example");
        type(form, R.id.reg_referral_code, "nokey");
        form.findViewById(R.id.reg_join_us).performClick();
        assertEquals(form.getString(R.string.registration_error_11000_421),
                TestApp.waitFor(() -> error(form, R.id.reg_referral_code)));

        // The referral is cleared and the email already exists, so the error lands on the email
        // field, and none of the three attempts created an account.
        fill(form, existing.email);
        type(form, R.id.reg_referral_code, "");
        form.findViewById(R.id.reg_join_us).performClick();
        assertEquals(form.getString(R.string.registration_error_11113), TestApp.waitFor(() -> error(form, R.id.reg_email)));
        assertNull(TestApp.server.account("field@mail.example"));
    }
}
