/*
 * Drives the SDK's sign-in from the host side under Robolectric: start the server, build a plain
 * host Activity, call initSdk and setCallback, then PayUtil.login(), which queues the dialog's
 * start intent. showDialog turns that queued intent into a live PayDialogActivity and prints what
 * it shows. The test then taps and types as a user would, first registering with the SMS code the
 * server hands out and then, after logOut, signing in again. The callback writes each reported
 * user into signedIn, and waitFor runs the main looper until that field changes, which is how each
 * step learns the asynchronous reply has arrived.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pay.library.DataUtil;
import com.android.pay.library.PayDialogActivity;
import com.android.pay.library.PayUtil;
import com.android.pay.library.R;
import com.android.pay.library.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkServer;

/**
 * A host app starting the SDK, with Robolectric as the Android host and the server stand-in of
 * stubs/server: initSdk, setCallback, PayUtil.login(), then what its user types into the dialog.
 * Run: mvn -B -q test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    /**
     * Filled by the SDK's login callback and read by the test thread; it is cleared between the
     * two sign-ins so each wait sees only its own result.
     */
    private final AtomicReference<UserData> signedIn = new AtomicReference<>();
    /**
     * A method reference to set fits onLoginCallback, so the reported UserData, or null if there
     * is none, lands straight in signedIn.
     */
    private final DataUtil.onLoginCallback callback = signedIn::set;

    @Test
    public void signIn() throws Exception {
        SdkServer server = SdkServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // the host app's part
        DataUtil.initSdk(host, "51");
        DataUtil.setCallback(callback);
        PayUtil.login();

        // the user's part: register 13912345678 with the SMS code, then sign in with it
        PayDialogActivity dialog = showDialog();
        String mobile = "13912345678";
        dialog.findViewById(R.id.rb_register).performClick();
        type(dialog, R.id.et_phone, mobile);
        dialog.findViewById(R.id.tv_code).performClick();
        // The code is only readable from the server once it has handled the request that the tap
        // on tv_code sent, hence the wait.
        waitFor(() -> server.codeFor(mobile) != null);
        type(dialog, R.id.et_code, server.codeFor(mobile));
        type(dialog, R.id.et_pwd, "123456");
        dialog.findViewById(R.id.button).performClick();
        waitFor(() -> signedIn.get() != null);
        // getAndSet(null) clears the first result, so the wait at the second sign-in does not
        // return at once on the registered user.
        System.out.println("registered: " + signedIn.getAndSet(null));

        DataUtil.logOut();
        PayUtil.login();
        // Each showDialog consumes the intent that the preceding PayUtil.login() queued, so a
        // login call must come before every showDialog.
        dialog = showDialog();
        type(dialog, R.id.et_phone, mobile);
        type(dialog, R.id.et_pwd, "123456");
        dialog.findViewById(R.id.button).performClick();
        waitFor(() -> signedIn.get() != null);
        System.out.println("signed in: " + signedIn.get() + ", isLogin: " + DataUtil.isLogin());
    }

    private static PayDialogActivity showDialog() {
        // getNextStartedActivity removes the most recent started intent from the queue, and the
        // dialog is built from it with the extras the SDK set.
        PayDialogActivity dialog = Robolectric.buildActivity(PayDialogActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        StringBuilder shown = new StringBuilder("dialog shows:");
        describe(dialog.findViewById(R.id.ll_main), shown);
        System.out.println(shown);
        return dialog;
    }

    /**
     * Walks the view tree depth first and appends one bracketed entry per visible TextView; a view
     * that is not VISIBLE is skipped along with all its children. For example, an empty phone
     * field with a hint adds its hint, and a button adds its label.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint only when it is non-empty; if a field has no hint either,
            // StringBuilder appends "null".
            out.append(" [").append(text.getText().length() > 0 ? text.getText() : text.getHint()).append(']');
        } else if (view instanceof ViewGroup) {
            // Only reached for views that are not TextViews; any view that is neither a TextView
            // nor a ViewGroup adds nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void type(Activity dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 750 rounds of about 20 ms, roughly 15 s, and returns either way without
        // failing.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            // Idling runs the tasks queued on the main looper, so replies posted back to the main
            // thread get handled between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
