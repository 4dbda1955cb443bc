/*
 * Covers the screens that show fixed content: the welcome slides, the stored static pages and the
 * about screen. The welcome test steps through the slides with Next and then tries Skip. Each time
 * it expects the sign-in screen and the first-launch preference set to "1". Static pages are rows
 * inserted into the local table by id and opened by that id. The about test inspects the intents
 * its links start instead of following them.
 */
package com.lantania.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantania.app.R;
import com.lantania.app.ShopTestCase;
import com.lantania.app.database.AppDatabase;
import com.lantania.app.database.StaticDataDao;
import com.lantania.app.helper.AppUtils;
import com.lantania.app.model.StaticData;

import org.junit.Test;

import java.time.Year;
import java.util.List;

public class PagesTest extends ShopTestCase {

    @Test
    public void welcomeWalksTheSlidesToSignIn() {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        Button next = welcome.findViewById(R.id.btn_next);
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        next.performClick();
        assertEquals(1, ((ViewPager) welcome.findViewById(R.id.view_pager)).getCurrentItem());
        // The current slide's dot turns white, while the first dot keeps the dim colour.
        assertEquals(Color.WHITE, ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xFFCE93D8, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        next.performClick();
        // On the last slide, Next reads Start and Skip is hidden; one more press leaves for
        // sign-in.
        assertEquals("Start", next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_skip).getVisibility());
        next.performClick();
        assertEquals(SignInActvity.class.getName(), next(welcome).getComponent().getClassName());
        assertEquals("1", AppUtils.getPreference(context(), "SHARE_FIRST_LAUNCH", "0"));
        // Resets the flag to "0" so the Skip run below must set it again by itself.
        AppUtils.savePreference(context(), "SHARE_FIRST_LAUNCH", "0");
        WelcomeActivity skipped = start(WelcomeActivity.class, null);
        skipped.findViewById(R.id.btn_skip).performClick();
        assertEquals(SignInActvity.class.getName(), next(skipped).getComponent().getClassName());
        assertEquals("1", AppUtils.getPreference(context(), "SHARE_FIRST_LAUNCH", "0"));
    }

    @Test
    public void staticPagesShowTheStoredTextAndPage2GoesHome() {
        new AppDatabase(context()).initialize(); // as the splash does
        // Page 1 is an ordinary page; page 2 is the one that shows a Next button leading to the
        // main screen.
        store(1, "About us", "<p>We deliver <b>fresh</b> food.</p>");
        store(2, "Welcome", "<p>Not active yet.</p>");
        WebViewActivity about = page("1");
        assertTrue(texts(about).contains("About us"));
        // The HTML is rendered as styled text, so tags are dropped, and trailing whitespace is
        // trimmed before comparing.
        assertEquals("We deliver fresh food.", ((TextView) about.findViewById(R.id.tvWeb)).getText().toString().trim());
        assertFalse(about.findViewById(R.id.btNext).isShown());
        WebViewActivity inactive = page("2");
        assertTrue(texts(inactive).contains("Welcome"));
        assertTrue(inactive.findViewById(R.id.btNext).isShown());
        inactive.findViewById(R.id.btNext).performClick();
        assertEquals(MainDrawerActivity.class.getName(), next(inactive).getComponent().getClassName());
        // Extras without the page's id show page "0", which is not stored: no title, no text, no Next.
        WebViewActivity none = start(WebViewActivity.class, new Intent().putExtra("BUNDLE_TITLE", "x"));
        assertEquals("", ((TextView) none.findViewById(R.id.tvWeb)).getText().toString());
        assertFalse(none.findViewById(R.id.btNext).isShown());
    }

    @Test
    public void aboutUsShowsVersionAndCopyrightAndOpensMailAndWeb() {
        AboutUsActivity about = start(AboutUsActivity.class, null);
        assertTrue(texts(about).containsAll(List.of("Version 1.0",
                "\u00a9 " + Year.now() + " by Sample Company\nAll Rights Reserved.")));
        about.findViewById(R.id.tvEmail).performClick();
        // The email link starts a chooser wrapping a send intent, so the send intent is read from
        // the chooser's EXTRA_INTENT.
        Intent chooser = next(about);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        about.findViewById(R.id.tvWeb).performClick();
        Intent web = next(about);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.company.example", web.getDataString());
    }

    /**
     * Inserts one static page row with the given id, title and HTML body.
     */
    private static void store(long id, String title, String html) {
        StaticData data = new StaticData();
        data.setId(id);
        data.setTitle(title);
        data.setDescription(html);
        new StaticDataDao(context()).insert(data);
    }

    /**
     * Passes the page id as a string extra, the key the screen uses to look rows up.
     */
    private static WebViewActivity page(String id) {
        return start(WebViewActivity.class, new Intent(context(), WebViewActivity.class).putExtra("BUNDLE_STATIC_ID", id));
    }
}
