/*
 * Exercises an FAQDetailActivity built with a fixed title and a Markdown body, with no server
 * involved. One test checks the page's rendering and its feedback menu item. The other two pass
 * links to WebUrlDispatcher.dispatch and check the result: the pay link shows a prompt and then a
 * toast, and the charge URL starts the charge screen. Started activities are read through
 * shadowOf(...).getNextStartedActivity, and dialogs and toasts through ShadowDialog and
 * ShadowToast.
 */
package com.solvilix.biz.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.util.WebUrlDispatcher;
import com.solvilix.biz.feedback.FAQDetailActivity;
import com.solvilix.biz.feedback.NewFeedbackActivity;
import com.solvilix.reader.activity.ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An FAQ answer page (biz.feedback.FAQDetailActivity), and the native links a page can open from
 * it through WebUrlDispatcher: the pay link (PaymentDialog, which never reports a payment as made)
 * and the coins charge page.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRouteTest {

    /**
     * Each test gets a new activity; setup() takes it through create, start and resume.
     */
    private FAQDetailActivity openFaq() {
        Intent intent = FAQDetailActivity.createIntent(RuntimeEnvironment.getApplication(),
                "How do I buy a book?", "Tap **Buy** on the book page.");
        return Robolectric.buildActivity(FAQDetailActivity.class, intent).setup().get();
    }

    @Test
    public void faqPageShowsTitleAndRenderedMarkdown() {
        FAQDetailActivity activity = openFaq();
        assertEquals("How do I buy a book?",
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        String content = ((TextView) activity.findViewById(R.id.content)).getText().toString();
        // The Markdown bold is rendered: the words remain and the asterisks are gone.
        assertTrue(content, content.contains("Tap Buy on the book page."));
        assertFalse(content, content.contains("**"));

        // The menu's feedback item replaces the page with the new-feedback form.
        shadowOf(activity).clickMenuItem(R.id.feedback);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFeedbackActivity.class.getName(), next.getComponent().getClassName());
        // The FAQ page finishes itself after starting the feedback form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payLinkAsksThenAnswersUnpaid() throws InterruptedException {
        FAQDetailActivity activity = openFaq();
        // dispatch returns true when it handles the link itself.
        assertTrue(WebUrlDispatcher.dispatch(activity,
                "solvilix.native.app://pay/?name=Plan&amount=30", true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Confirming the prompt starts the order request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The order is asked for on a background thread; its answer comes back to the main looper.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The answer toast reports that the payment was not completed.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargeLinkOpensTheChargeScreen() {
        FAQDetailActivity activity = openFaq();
        // A plain https link to the charge path is handled natively and opens ChargeActivity
        // instead of a web page.
        assertTrue(WebUrlDispatcher.dispatch(activity, "https://www.app.example/coins/charge/", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
    }
}
