/*
 * Shows the attained-badge pop-up over a bare activity for one badge, lets the main looper run for
 * a second so the pop-up can finish showing, then finds the banner in the activity's window. It
 * checks that the banner's adapter has one page and that its first child is a badge card with the
 * badge's title as name. The image URL is empty, so no image has to load.
 */
package com.solvilix.biz.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.UserBadge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The attained-badge pop-up over a screen: after it slides in, the banner holds one card per
 * badge showing the badge's name and description.
 */
@RunWith(RobolectricTestRunner.class)
public class AttainedBadgePopupTest {

    @Test
    public void showsACardPerBadge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttainedBadgePopup popup = new AttainedBadgePopup(activity);
        UserBadge badge = new UserBadge();
        badge.id = 7L;
        badge.title = "坚持阅读";
        badge.description = "连续阅读 7 天";
        badge.img = "";
        badge.status = UserBadge.BadgeStatus.ATTAINED;
        popup.showBadge(badge);
        // Runs main-looper tasks and delayed work due within one second of fake time, which the
        // pop-up needs before its banner is in the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        BannerView banner = (BannerView) activity.getWindow().getDecorView()
                .findViewById(R.id.banner);
        assertEquals(1, banner.getAdapter().getCount());
        View card = banner.getChildAt(0);
        assertTrue(card instanceof BadgeCardView);
        assertEquals("坚持阅读", ((TextView) card.findViewById(R.id.badge_name)).getText().toString());
    }
}
