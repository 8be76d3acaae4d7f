/*
 * Tests the invoicing screen, which opens on the latest period and lists its invoices by card
 * number, and whose popup scroll picker chooses another period. lastYear() moves an account's
 * first invoice back a year through reflection. drag() sends a slow touch drag so the picker
 * scrolls row by row without flinging.
 */
package israel14.mobile.fragments.menu;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Year;
import java.util.List;
import java.util.Map;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.views.PickerLoopView;
import standin.Account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoicingTest {
    private ModifiedMainMenuActivity menu;
    private View screen;

    /**
     * Logs in, opens the screen from the drawer and keeps the fragment's view for period() and
     * cards().
     */
    private void open(Account account) {
        menu = TestApp.login(account);
        menu.findViewById(R.id.layout_nav_invoicing).performClick();
        Fragment f = TestApp.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("invoicing"));
        screen = f.getView();
    }

    private String period() {
        return ((TextView) screen.findViewById(R.id.spinner_dates)).getText().toString();
    }

    /** The cards of the invoices the list shows. */
    private String cards() {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A new holder is created and bound for each position, so every invoice is read
            // whether or not the list has laid it out.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            out.append(((TextView) row.itemView.findViewById(R.id.card_text)).getText()).append(' ');
        }
        // Card texts separated by single spaces, for example "1234 4580".
        return out.toString().trim();
    }

    @Test
    public void showsInvoicesOfLatestPeriod() {
        Account account = TestApp.account(true);
        account.pay("2", 30, "1234");
        open(account);
        TestApp.waitFor(() -> !period().isEmpty());
        assertEquals(Year.now().toString(), period());
        // Both invoices fall in the current year: card 1234 from this payment, and 4580.
        assertEquals("1234 4580", cards());
    }

    @Test
    public void pickerChoosesAnotherPeriod() throws Exception {
        Account account = TestApp.account(true);
        account.pay("2", 30, "1234");
        // Moves the 4580 invoice to last year, leaving 1234 alone in this year.
        lastYear(account);
        open(account);
        TestApp.waitFor(() -> !period().isEmpty());
        assertEquals("1234", cards());

        screen.findViewById(R.id.spinner_dates).performClick();
        // Lets the popup show before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        PickerLoopView picker = popup.getContentView().findViewById(R.id.picker_date);
        // A drag towards the top stops at the first period; the empty first key is never chosen.
        drag(picker, 3);
        assertEquals(Year.now().toString(), picker.getSelectedItem());
        // One row the other way selects last year.
        drag(picker, -1);
        popup.getContentView().findViewById(R.id.select_btn).performClick();
        assertEquals(Year.now().minusYears(1).toString(), period());
        assertEquals("4580", cards());
    }

    /** Dates the account's first invoice a year back, as a payment of last year. */
    @SuppressWarnings("unchecked")
    private static void lastYear(Account account) throws Exception {
        Field invoices = Account.class.getDeclaredField("invoices");
        invoices.setAccessible(true);
        Map<String, Object> first = ((List<Map<String, Object>>) invoices.get(account)).get(0);
        // Shifts "created" back by 366 days counted in seconds.
        first.put("created", (Long) first.get("created") - 366 * 86400L);
    }

    /** A slow finger drag by a number of rows (negative = upwards), so it scrolls without a fling. */
    private static void drag(View view, int rows) {
        // One row is taken as twice 18 sp in pixels, truncated to int. At density 1 that is 36 px,
        // so 3 rows move 108 px.
        float dy = rows * (int) (2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, view.getResources().getDisplayMetrics()));
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move comes a second after the down and the up a second later, keeping the speed low.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
