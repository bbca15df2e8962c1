/*
 * Drives the sign-in, registration, password, VIP and feedback screens against a shared local
 * server, whose URL goes into the psimage.server.url system property before any test runs. Helpers
 * type into fields, register or log in through the real activities, and poll the main looper while
 * network answers arrive on other threads. Dialogs are read by walking their view trees for text.
 * Most tests start from register, which returns only once UserManager reports a logged-in user,
 * and each new user name carries a counter suffix so that every registration in a run uses a fresh
 * name.
 */
package com.rensavex.psimage.loginAndVip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.account.UserManager;
import com.rensavex.psimage.loginAndVip.model.User;
import com.rensavex.psimage.loginAndVip.model.VipDataConfig;
import com.rensavex.psimage.loginAndVip.model.UserRefreshEvent;
import com.rensavex.psimage.loginAndVip.ui.ChangePasswordActivity;
import com.rensavex.psimage.loginAndVip.ui.LoginActivity;
import com.rensavex.psimage.loginAndVip.ui.LoginCodeActivity;
import com.rensavex.psimage.loginAndVip.ui.LoginIndexActivity;
import com.rensavex.psimage.loginAndVip.ui.PayH5Activity;
import com.rensavex.psimage.loginAndVip.ui.RegisterActivity;
import com.rensavex.psimage.loginAndVip.ui.UserActivity;
import com.rensavex.psimage.loginAndVip.ui.VipActivity;
import com.rensavex.psimage.loginAndVip.ui.VipFeedbackActivity;
import com.rensavex.psimage.loginAndVip.ui.VipPrivilegeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import standin.StandInServer;

/** Sign-in and VIP jobs against the local stand-in of the account backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /**
     * One server for the whole class, from shared(); the VIP test also reads its url() to check
     * the order link.
     */
    private static StandInServer server;
    /**
     * Goes up once for each newName call, so two names made in the same process never repeat, even
     * when their clock parts match.
     */
    private static final AtomicInteger names = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        // Set in @BeforeClass so the address is in place before any activity is built.
        System.setProperty("psimage.server.url", server.url());
    }

    private static String newName() {
        // For example, a nanoTime of 987123456 leaves 123456 after the modulo, and on the third
        // call the name becomes user123456_3.
        return "user" + System.nanoTime() % 1000000 + "_" + names.incrementAndGet();
    }

    /** Runs the main looper until the condition holds (the HTTP calls answer on other threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked inside the loop, so a condition that never holds fails with
            // "timed out" after ten seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the callbacks posted back to the main thread, and the 20 ms sleep gives
            // the other threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text shown by the latest dialog (the tips are QMUI tip dialogs). */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog yet the text is empty, so a contains check inside waitFor simply keeps
        // polling.
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            // The text of each TextView is followed by '|', and children are appended depth first,
            // which gives one string that can be searched.
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static View findText(View v, String text) {
        // The same depth-first search by exact text: the first match wins and null comes back when
        // nothing matches, so a missing button fails on performClick.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void register(String name, String pwd) throws InterruptedException {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_account, name);
        type(a, R.id.et_password, pwd);
        type(a, R.id.et_password1, pwd);
        // The agreement toggle is clicked before submit, as the form expects the terms to be
        // accepted first.
        a.findViewById(R.id.qib_agree).performClick();
        a.findViewById(R.id.submitButton).performClick();
        // Returns only after the registration's reply has logged the new user in, so callers start
        // out logged in.
        waitFor(() -> UserManager.getInstance().isLoggedIn());
    }

    private static LoginActivity logIn(String name, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_account, name);
        type(a, R.id.et_password, pwd);
        a.findViewById(R.id.qib_agree).performClick();
        // No wait happens here: each caller decides whether to wait for success or for an error
        // dialog.
        a.findViewById(R.id.qib_login).performClick();
        return a;
    }

    @Test
    public void registerThenLogIn() throws Exception {
        // the drawer's user entry, logged out: the login index -> account login -> register
        com.rensavex.psimage.activity.MainActivity home =
                Robolectric.buildActivity(com.rensavex.psimage.activity.MainActivity.class).setup().get();
        // The home screen is built first so its user label can be checked after login; a plain
        // Activity launches the login index so the intent it starts can be read back.
        Activity drawer = Robolectric.buildActivity(Activity.class).setup().get();
        LoginIndexActivity.start(drawer, false);
        Intent indexIntent = shadowOf(drawer).getNextStartedActivity();
        LoginIndexActivity index = Robolectric.buildActivity(LoginIndexActivity.class, indexIntent).setup().get();
        index.findViewById(R.id.btn_login_account).performClick();
        LoginActivity account = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(index).getNextStartedActivity()).setup().get();
        account.findViewById(R.id.qtv_register).performClick();
        // Register is started for a result from the account login screen.
        Intent registerIntent = shadowOf(account).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        String name = newName();
        type(register, R.id.et_account, name);
        type(register, R.id.et_password, "secret123");
        type(register, R.id.et_password1, "secret123");
        register.findViewById(R.id.qib_agree).performClick();
        register.findViewById(R.id.submitButton).performClick();
        waitFor(() -> UserManager.getInstance().isLoggedIn());
        assertTrue(register.isFinishing());
        // A finished registration closes both the register screen and the login index it was
        // reached from.
        assertTrue(index.isFinishing());

        // Logging out here means the second half logs in with the credentials that were just
        // registered.
        UserManager.getInstance().logOut();
        assertFalse(UserManager.getInstance().isLoggedIn());
        LoginActivity login = logIn(name, "secret123");
        waitFor(() -> UserManager.getInstance().isLoggedIn());
        User user = UserManager.getInstance().getCurrentUser();
        // the drawer shows the username of an account user (loginType 1)
        assertEquals(name, user.getUsername());
        assertEquals(UserManager.LoginType_normal, user.getLoginType());
        assertEquals(0, user.getIsVip());
        assertTrue(login.isFinishing());
        // The idle lets the home screen apply the logged-in user before its label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, ((android.widget.TextView) home.findViewById(R.id.tv_user)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String name = newName();
        register(name, "secret123");
        UserManager.getInstance().logOut();

        LoginActivity login = logIn(name, "wrong-password");
        // The expected error text comes from the server's reply and appears in a tip dialog.
        waitFor(() -> dialogText().contains("密码错误"));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeSending() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_password, "secret123");
        type(register, R.id.et_password1, "secret123");
        register.findViewById(R.id.qib_agree).performClick();
        register.findViewById(R.id.submitButton).performClick();
        // This refusal needs no request: the check runs on the main thread, and one idle is enough
        // to show its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("请输入账号"));
        assertFalse(UserManager.getInstance().isLoggedIn());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, "someone");
        // The login button stays disabled while the password is empty and turns on as soon as both
        // fields hold text.
        assertFalse(login.findViewById(R.id.qib_login).isEnabled());
        type(login, R.id.et_password, "x");
        assertTrue(login.findViewById(R.id.qib_login).isEnabled());
    }

    /** Counts the user refreshes that follow a payment. */
    public static class Refreshes {
        /**
         * Package-private and only ever incremented; the test reads it through waitFor.
         */
        int count;

        @Subscribe
        public void on(UserRefreshEvent e) {
            count++;
        }
    }

    @Test
    public void vipScreenListsThePricesAndAPaymentLeavesTheUserNonVip() throws Exception {
        register(newName(), "secret123");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView list = vip.findViewById(R.id.rv_vip);
        // Three products must arrive from the server before the list is checked.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Measuring and laying out by hand gives the RecyclerView child views, without which
        // findText could not reach the product title.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertNotNull(findText(list, "年度会员"));
        // the product marked isSelect "1" is chosen first
        assertEquals("68", ((TextView) vip.findViewById(R.id.totalPrice)).getText().toString());

        vip.findViewById(R.id.openVip).performClick();
        // After openVip the latest dialog is the payment choice, and its WeChat entry starts the
        // order page for a result.
        View wechat = ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat_pay);
        wechat.performClick();
        Intent pay = shadowOf(vip).getNextStartedActivityForResult().intent;
        assertEquals(PayH5Activity.class.getName(), pay.getComponent().getClassName());
        String orderUrl = pay.getStringExtra("OrderUrl");
        // The order link must point at the local server's order view, and amount=68& ties it to
        // the price that was selected.
        assertTrue(orderUrl, orderUrl.startsWith(server.url() + "m/orderApi/view?"));
        assertTrue(orderUrl.contains("amount=68&"));

        Refreshes refreshes = new Refreshes();
        // Registered only around the result, so that only the refreshes it causes are counted; the
        // finally block unregisters it even on failure, which keeps this subscriber out of later
        // tests.
        EventBus.getDefault().register(refreshes);
        try {
            // the order page closes with RESULT_OK whatever was paid; the app asks the server again
            shadowOf(vip).receiveResult(pay, Activity.RESULT_OK, null);
            waitFor(() -> refreshes.count > 0);
        } finally {
            EventBus.getDefault().unregister(refreshes);
        }
        assertFalse(UserManager.getInstance().isVip());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void logOutClearsTheUser() throws Exception {
        register(newName(), "secret123");
        com.rensavex.psimage.activity.MainActivity home =
                Robolectric.buildActivity(com.rensavex.psimage.activity.MainActivity.class).setup().get();
        // The home screen built just before also receives the logout, which the final label check
        // relies on.
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.btn_logout).performClick();
        // The confirm button is found by its text in the dialog's window.
        View confirm = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserManager.getInstance().isLoggedIn());
        assertNull(UserManager.getInstance().getCurrentUser());
        // A default of null would fail this check, so the preference must still exist and hold an
        // empty string after logout.
        assertEquals("", App.getContext().getSharedPreferences("userShared", Context.MODE_PRIVATE).getString("user", null));
        assertTrue(user.isFinishing());
        assertEquals("登录/注册", ((android.widget.TextView) home.findViewById(R.id.tv_user)).getText().toString());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        String name = newName();
        register(name, "secret123");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.login_password, "secret123");
        type(change, R.id.login_password1, "newsecret");
        type(change, R.id.login_password2, "newsecret");
        change.findViewById(R.id.btn_change_password).performClick();
        // The change screen finishing is taken as the sign that the server accepted the new
        // password.
        waitFor(change::isFinishing);
        UserManager.getInstance().logOut();

        // The old password must now be refused; that first login screen stays open while a second
        // one signs in.
        logIn(name, "secret123");
        waitFor(() -> dialogText().contains("密码错误"));
        logIn(name, "newsecret");
        waitFor(() -> UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void smsLoginEndsInTheCodeServicesRefusal() throws Exception {
        LoginCodeActivity code = Robolectric.buildActivity(LoginCodeActivity.class).setup().get();
        // Tapping the policy layout accepts the terms before the code is requested.
        code.findViewById(R.id.login_policy_layout).performClick();
        type(code, R.id.login_mobile, "13800000000");
        code.findViewById(R.id.login_code_get).performClick();
        // The code request comes back with an error, which is shown in a dialog.
        waitFor(() -> dialogText().contains("未发送验证码"));
        // no code came, so the form is refused
        type(code, R.id.login_code, "123456");
        // Submitting a code that was never sent is refused, and the refusal is shown in a newer
        // dialog that is checked after one idle.
        code.findViewById(R.id.login_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().contains("验证码错误"));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void feedbackSendsItsFormToTheServer() throws Exception {
        register(newName(), "secret123");
        VipFeedbackActivity feedback = Robolectric.buildActivity(VipFeedbackActivity.class).setup().get();
        type(feedback, R.id.contentEdit, "支付后没有开通会员");
        type(feedback, R.id.contactEdit, "13800000000");
        // The right image in the top bar sends the form, and the screen finishing marks the
        // server's reply.
        feedback.findViewById(R.id.top_bar_right_image).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** Back while the VIP prices are still on their way leaves the privilege screen. */
    @Test
    public void backBeforeThePricesArriveLeavesThePrivilegeScreen() throws Exception {
        register(newName(), "secret123");
        // The cached price list is cleared so the privilege screen has to request prices instead
        // of using earlier data.
        VipDataConfig.INSTANCE.getMVipData().clear();
        // the price request waits: it has not answered yet when back is pressed
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> new TestScheduler());
        try {
            Intent intent = new Intent(App.getContext(), VipPrivilegeActivity.class).putExtra("flag", true);
            VipPrivilegeActivity screen = Robolectric.buildActivity(VipPrivilegeActivity.class, intent).setup().get();
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        } finally {
            // reset restores the default schedulers so that network calls in later tests run
            // again.
            RxJavaPlugins.reset();
        }
    }
}
