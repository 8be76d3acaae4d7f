/*
 * Tests the FAQ screen. Each question opens and closes its answer, and some answers link to an
 * in-app page, to the contact form or to the browser. A recycled row must drop the open state and
 * link of its previous question. row() reopens the FAQ from the drawer and scrolls to the
 * question, using its enum ordinal as the list position, and opened() waits for a screen by tag.
 */
package israel14.mobile.fragments.menu;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import israel14.mobile.R;
import israel14.mobile.TestApp;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.models.QuestionObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    /**
     * Set when JUnit creates the instance, once for each test, so every test logs in anew.
     */
    private ModifiedMainMenuActivity menu = TestApp.login(TestApp.account(true));

    /** The row of a question in the FAQ, opened from the drawer, as the screen shows it. */
    private View row(QuestionObject question) {
        // Each call taps the drawer entry, so a row can be fetched after another screen was
        // opened.
        menu.findViewById(R.id.layout_nav_question).performClick();
        RecyclerView list = opened("question").getView().findViewById(R.id.questions_recycler_view);
        list.scrollToPosition(question.ordinal());
        return TestApp.waitFor(() -> {
            // There is no holder until the scroll has laid the row out, so null is returned until
            // then.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(question.ordinal());
            return holder != null ? holder.itemView : null;
        });
    }

    /** The screen shown under the tag (a closed one stays findable on the back stack, without its view). */
    private Fragment opened(String tag) {
        return TestApp.waitFor(() -> {
            Fragment f = menu.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null ? f : null;
        });
    }

    @Test
    public void questionOpensToItsAnswer() {
        View first = row(QuestionObject.SUBSCRIPTION_SIGNED);
        View answer = first.findViewById(R.id.answer_text);
        assertEquals(menu.getString(R.string.faq_category_subscription), ((TextView) first.findViewById(R.id.bit_title_text)).getText().toString());
        // Answers start hidden, and each tap on the question toggles them.
        assertEquals(View.GONE, answer.getVisibility());
        first.findViewById(R.id.question_container).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(menu.getString(R.string.faq_answers_subscription_requires_email), ((TextView) answer).getText().toString());
        first.findViewById(R.id.question_container).performClick();
        assertEquals(View.GONE, answer.getVisibility());
        // This question's row shows no category title, unlike SUBSCRIPTION_SIGNED above.
        assertEquals(View.GONE, row(QuestionObject.SUBSCRIPTION_GET_SITE).findViewById(R.id.bit_title_container).getVisibility());
    }

    @Test
    public void answerLinksOpenTheirScreens() {
        row(QuestionObject.TECHNICAL_SUPPORT_CAN_I_DO).findViewById(R.id.answer_text).performClick();
        // The speed-test answer loads its page in an in-app WebView.
        WebView page = opened("speedtest").getView().findViewById(R.id.webview_speed_test);
        assertEquals("http://mobile.tvservice.example/he/speedtest", shadowOf(page).getLastLoadedUrl());

        row(QuestionObject.SUGGESTION).findViewById(R.id.answer_text).performClick();
        assertTrue(opened("contactus") instanceof ContactUsFragment);

        row(QuestionObject.SUBSCRIPTION_MUCH_COST).findViewById(R.id.answer_text).performClick();
        // The price answer starts a VIEW intent for the browser instead of opening a screen.
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://mobile.tvservice.example/he/packages", browser.getDataString());
    }

    @Test
    public void reusedRowStartsClosedWithoutTheLink() {
        View row = row(QuestionObject.SUGGESTION);
        row.findViewById(R.id.question_container).performClick();
        // The row's parent is the FAQ list itself.
        RecyclerView list = (RecyclerView) row.getParent();
        // The list binds the opened row's holder to a plain question, as scrolling does.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), QuestionObject.SUBSCRIPTION_SIGNED.ordinal());
        View answer = row.findViewById(R.id.answer_text);
        // The rebound row starts closed, though it was open before.
        assertEquals(View.GONE, answer.getVisibility());
        row.findViewById(R.id.question_container).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        answer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the answer no longer opens the contact screen once the looper has idled.
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("contactus"));
    }
}
