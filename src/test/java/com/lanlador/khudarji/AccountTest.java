/*
 * Robolectric tests of the profile tab: each test signs in through AppTest, opens a menu entry and
 * checks the screen, its dialogs and the backend replacement's state. openFromMenu does the
 * navigation and waits for the loading dialog to go. alert waits for the answer dialog a request
 * ends with, and fill and error write and read a fragment's EditTexts by id. The server is reset
 * to its seed data before each test.
 */
package com.lanlador.khudarji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanlador.khudarji.activities.LoginActivity;
import com.lanlador.khudarji.activities.MainActivity;
import com.lanlador.khudarji.fragments.home.AccountMenuFragment;
import com.lanlador.khudarji.fragments.home.HomeFragment;
import com.lanlador.khudarji.fragments.khudarji.AboutAppFragment;
import com.lanlador.khudarji.fragments.khudarji.ContactUsFragment;
import com.lanlador.khudarji.fragments.khudarji.HelpCenterFragment;
import com.lanlador.khudarji.fragments.login.LoginFragment;
import com.lanlador.khudarji.fragments.profile.ChangePasswordFragment;
import com.lanlador.khudarji.fragments.profile.FavoriteFragment;
import com.lanlador.khudarji.fragments.profile.MyAddressFragment;
import com.lanlador.khudarji.fragments.profile.MyWalletFragment;
import com.lanlador.khudarji.fragments.profile.NotificationsFragment;
import com.lanlador.khudarji.fragments.profile.PointsFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class AccountTest extends AppTest {

    @Test
    public void profileTabOpensEachScreenAndEachBackGoesWhereItsCodeSays() {
        MainActivity main = signIn();
        // entry, screen, where the hardware back key leads (null: the screen has no key handler)
        Object[][] screens = {
                {R.id.tv_change_password, ChangePasswordFragment.class, AccountMenuFragment.class},
                {R.id.tv_favorites, FavoriteFragment.class, AccountMenuFragment.class},
                {R.id.tv_my_addresses, MyAddressFragment.class, null},
                {R.id.tv_my_wallet, MyWalletFragment.class, null},
                {R.id.tv_points, PointsFragment.class, AccountMenuFragment.class},
                {R.id.tv_notifications, NotificationsFragment.class, AccountMenuFragment.class},
                {R.id.tv_about_app, AboutAppFragment.class, AccountMenuFragment.class},
                {R.id.tv_usage_policy, AboutAppFragment.class, AccountMenuFragment.class},
                {R.id.tv_contact_us, ContactUsFragment.class, HomeFragment.class},
                {R.id.tv_help_center, HelpCenterFragment.class, AccountMenuFragment.class}};
        // Each round goes back through openFromMenu, which taps the profile tab first, so a screen
        // left open by the previous round does not matter.
        for (Object[] s : screens) {
            Fragment screen = openFromMenu(main, (int) s[0]);
            assertEquals(s[1], screen.getClass());
            // The on-screen back button must lead to the account menu for every screen, including
            // those without a key handler.
            click(screen.requireView(), R.id.imv_back);
            assertEquals(AccountMenuFragment.class, currentFragment(main).getClass());
            if (s[2] == null) continue;
            // The key is sent to the screen's root view as an ACTION_UP back event, so the
            // screen's own key handling on that view decides where it lands, not the activity's
            // back press.
            openFromMenu(main, (int) s[0]).requireView()
                    .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // The screen's class is the failure message, naming the row that failed; contact us is
            // the one screen in the table whose key leads home instead of to the menu.
            assertEquals(s[1].toString(), s[2], currentFragment(main).getClass());
        }
    }

    @Test
    public void logoutClearsTheStoredLoginAndShowsTheLoginScreen() {
        MainActivity main = signIn();
        // Logout acts on the menu tap itself; the fragment that openFromMenu returns is not used.
        openFromMenu(main, R.id.tv_logout);

        assertTrue(main.isFinishing());
        assertFalse(Hawk.contains("is_login") || Hawk.contains("access_token") || Hawk.contains("user_data"));
        // startNext fails unless the next started activity is LoginActivity; idleFor(3) then runs
        // the looper past the splash so the login fragment is in place.
        LoginActivity login = startNext(main, LoginActivity.class);
        idleFor(3);
        assertTrue(currentFragment(login) instanceof LoginFragment);
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        MainActivity main = signIn();
        Fragment screen = openFromMenu(main, R.id.tv_change_password);
        // 123456 is the password signIn() uses by default; new and confirm match.
        fill(screen, R.id.et_old_password, "123456", R.id.et_new_password, "654321", R.id.et_confirm_new_password, "654321");
        click(screen.requireView(), R.id.btn_done);

        SweetAlertDialog done = alert();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlertType());
        assertEquals("تم تغيير كلمة المرور بنجاح", done.getContentText());
        assertTrue(currentFragment(main) instanceof AccountMenuFragment);
        // Logging out and then signing in with 654321 reaches HomeFragment, which shows the server
        // stored the new password.
        openFromMenu(main, R.id.tv_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(currentFragment(signIn("0500000001", "654321")) instanceof HomeFragment);
    }

    @Test
    public void changePasswordFlagsEmptyFieldsAndShowsTheServersWrongPasswordMessage() {
        MainActivity main = signIn();
        Fragment screen = openFromMenu(main, R.id.tv_change_password);
        // Kept so the assertSame below can tell that no newer dialog, such as a request's progress
        // dialog, was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        // A lone space must count as empty, so the check trims; the filled new-password field gets
        // no error.
        fill(screen, R.id.et_old_password, "", R.id.et_new_password, "654321", R.id.et_confirm_new_password, " ");
        click(screen.requireView(), R.id.btn_done);

        String required = main.getString(R.string.required_field);
        assertEquals(required, error(screen, R.id.et_old_password));
        assertNull(error(screen, R.id.et_new_password));
        assertEquals(required, error(screen, R.id.et_confirm_new_password));
        assertSame("a request was sent", before, ShadowDialog.getLatestDialog());

        // Valid fields but a wrong current password: the refusal comes from the server, and the
        // screen stays open.
        fill(screen, R.id.et_old_password, "111111", R.id.et_new_password, "654321", R.id.et_confirm_new_password, "654321");
        click(screen.requireView(), R.id.btn_done);
        SweetAlertDialog refused = alert();
        assertEquals(SweetAlertDialog.ERROR_TYPE, refused.getAlertType());
        assertEquals("كلمة المرور الحالية غير صحيحة", refused.getContentText());
        assertSame(screen, currentFragment(main));
    }

    @Test
    public void notificationsListTheUsersNotifications() {
        Fragment screen = openFromMenu(signIn(), R.id.tv_notifications);
        RecyclerView list = screen.requireView().findViewById(R.id.rv_notifications);
        // A RecyclerView has no child rows until it is measured and laid out; the 720x1280 pass
        // gives room for all four rows the assert expects.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_notification_title)).getText().toString());
        // newest first; not user 2's
        assertEquals(List.of("المندوب في الطريق", "عروض جديدة", "تم توصيل طلبك", "مرحباً بك"), titles);
    }

    @Test
    public void aboutAppAndUsagePolicyShowTheTextsCachedFromTheLookUp() {
        MainActivity main = signIn();
        // The screens show texts cached from the look-up, so the test first waits until Hawk holds
        // lookupData.
        waitUntil(() -> Hawk.contains("lookupData"));

        View about = openFromMenu(main, R.id.tv_about_app).requireView();
        assertEquals("من نحن", text(about, R.id.tv_title));
        assertTrue(text(about, R.id.tv_content).startsWith("متجر لتوصيل المياه"));
        // Both entries open AboutAppFragment; which entry was tapped decides the title and text it
        // shows.
        View policy = openFromMenu(main, R.id.tv_usage_policy).requireView();
        assertEquals("سياسة الاستخدام", text(policy, R.id.tv_title));
        assertTrue(text(policy, R.id.tv_content).startsWith("باستخدامك للتطبيق"));
    }

    @Test
    public void helpCentreTicketsOpenContactUsWhichSendsTheMessageWithTheStoredNameAndPhone() {
        MainActivity main = signIn();
        // The support-tickets link in help center replaces it with ContactUsFragment in the same
        // container.
        click(openFromMenu(main, R.id.tv_help_center).requireView(), R.id.tv_support_tickets);
        Fragment screen = currentFragment(main);
        assertTrue(screen instanceof ContactUsFragment);
        View form = screen.requireView();
        // Name and mobile arrive prefilled from the signed-in user's stored data.
        assertEquals("أحمد محمد", text(form, R.id.et_name));
        assertEquals("0500000001", text(form, R.id.et_mobile));
        // The WhatsApp link opens an ACTION_VIEW intent whose number, digits only, differs from
        // the user's own.
        click(form, R.id.view_whatsup);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=966500000000", chat.getDataString());

        fill(screen, R.id.et_msg_title, "تأخر الطلب", R.id.et_msg_content, "لم يصل الطلب 1009 بعد");
        click(form, R.id.btn_send_msg);
        SweetAlertDialog sent = alert();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, sent.getAlertType());
        assertEquals("تم إرسال رسالتك بنجاح، سنتواصل معك قريباً", sent.getContentText());
        // The server records support messages; index 0 is this one because the server was reset
        // before the test.
        JsonObject message = server.supportMessages().get(0);
        assertEquals("أحمد محمد", message.get("name").getAsString());
        assertEquals("0500000001", message.get("phone").getAsString());
        assertEquals("تأخر الطلب", message.get("title").getAsString());
        assertEquals("لم يصل الطلب 1009 بعد", message.get("message").getAsString());
        // a fresh, empty form
        assertNotSame(screen, currentFragment(main));
        assertEquals("", text(currentFragment(main).requireView(), R.id.et_msg_title));
    }

    @Test
    public void contactUsFlagsAnEmptyTitleOrMessageAndSendsNothing() {
        MainActivity main = signIn();
        Fragment screen = openFromMenu(main, R.id.tv_contact_us);
        String required = main.getString(R.string.required_field);
        Dialog before = ShadowDialog.getLatestDialog();

        // A one-space title counts as empty, while the content is valid and gets no error.
        fill(screen, R.id.et_msg_title, " ", R.id.et_msg_content, "نص");
        click(screen.requireView(), R.id.btn_send_msg);
        assertEquals(required, error(screen, R.id.et_msg_title));
        assertNull(error(screen, R.id.et_msg_content));

        // The second try swaps the cases: a valid title and empty content.
        fill(screen, R.id.et_msg_title, "عنوان", R.id.et_msg_content, "");
        click(screen.requireView(), R.id.btn_send_msg);
        assertEquals(required, error(screen, R.id.et_msg_content));
        // Neither click sent a request: the latest dialog is still the one taken before them.
        assertSame("a request was sent", before, ShadowDialog.getLatestDialog());
        assertSame(screen, currentFragment(main));
    }

    /** Taps the profile tab, then the menu entry, and waits until the screen's data has arrived. */
    private static Fragment openFromMenu(MainActivity main, int entry) {
        // Tapping the profile tab first returns to the account menu from any screen, which is
        // asserted before the entry is tapped.
        click(main.getWindow().getDecorView(), R.id.bottombar_item_profile);
        assertTrue(currentFragment(main) instanceof AccountMenuFragment);
        click(main.getWindow().getDecorView(), entry);
        // Same check as AppTest.settled: waits until no SweetAlert progress dialog is showing;
        // entries that send no request pass at once.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d instanceof SweetAlertDialog
                && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE));
        return currentFragment(main);
    }

    /** The answer dialog that the last request ended with. */
    private static SweetAlertDialog alert() {
        // Waits for a showing SweetAlert that is not a progress dialog, so a request's loading
        // dialog is passed over until its answer dialog becomes the latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void fill(Fragment screen, Object... idsAndTexts) {
        // Takes pairs of id and text; an odd count throws ArrayIndexOutOfBoundsException at the
        // last id.
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) screen.requireView().findViewById((int) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    private static CharSequence error(Fragment screen, int id) {
        // null when the field has no error, as the tests assert for valid fields.
        return ((EditText) screen.requireView().findViewById(id)).getError();
    }

}
