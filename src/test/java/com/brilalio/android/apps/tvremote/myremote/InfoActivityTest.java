/*
 * Checks the help screens. Tapping an entry replaces the menu in a content area with a WebView
 * that loads a page under the help asset folder, and back, by the on-screen button or the key,
 * puts the same menu view back; a back at the menu finishes the activity. The index test calls the
 * private parserXML to check the titles and that each page exists. The last test feeds
 * InformationItemHandler a title that contains an entity.
 */
package com.brilalio.android.apps.tvremote.myremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brilalio.android.apps.tvremote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    /**
     * Pages are compared by their full asset URL, which is this prefix plus the file name.
     */
    private static final String PAGES = "file:///android_asset/help/";

    /** Taps the entry, checks the page its web view loads, then presses back (on screen or the key). */
    private static void openAndBack(Activity help, ViewGroup area, int entry, String page, boolean key) {
        // The menu view is kept so that assertSame can prove back restores this very view rather
        // than a rebuilt one.
        View menu = area.getChildAt(0);
        menu.findViewById(entry).performClick();
        // After the click, the first child is the WebView, and its shadow records the last URL
        // loaded.
        assertEquals(PAGES + page, shadowOf((WebView) area.getChildAt(0)).getLastLoadedUrl());
        if (key) {
            // Only a down event is sent, so back must already act on ACTION_DOWN.
            help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            help.findViewById(R.id.info_back).performClick();
        }
        assertSame(menu, area.getChildAt(0));
    }

    @Test
    public void eachEntryShowsItsPageAndBackGoesToTheMenuThenCloses() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ViewGroup content = (ViewGroup) info.findViewById(R.id.content);
        openAndBack(info, content, R.id.share_item, "share.html", false);
        openAndBack(info, content, R.id.rc_item, "remote.html", true);
        openAndBack(info, content, R.id.support_item, "support.html", false);

        // Getting started opens its own activity, which is built from the recorded intent.
        content.getChildAt(0).findViewById(R.id.init_item).performClick();
        Intent gettingStarted = shadowOf(info).getNextStartedActivity();
        InfoStartActivity start = Robolectric.buildActivity(InfoStartActivity.class, gettingStarted).setup().get();
        ViewGroup startArea = (ViewGroup) start.findViewById(R.id.start);
        openAndBack(start, startArea, R.id.pre_item, "prerequisites.html", true);
        openAndBack(start, startArea, R.id.connect_item, "connect.html", false);
        // With its menu showing, the back key closes InfoStartActivity.
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(start.isFinishing());

        // Back at the menu, the on-screen back finishes InfoActivity.
        info.findViewById(R.id.info_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void helpIndexHasAnExistingPageForEachLabel() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // parserXML is private, so the test calls it through reflection after setAccessible.
        Method parse = InfoActivity.class.getDeclaredMethod("parserXML");
        parse.setAccessible(true);
        List<String> titles = new ArrayList<String>();
        for (Object o : (List<?>) parse.invoke(info)) {
            InformationItem item = (InformationItem) o;
            titles.add(item.getTitle());
            info.getAssets().open(item.getUrl().substring("file:///android_asset/".length())).close();
        }
        int[] labels = {R.string.prerequisites, R.string.connectToSmartTV, R.string.simply_share, R.string.control,
                R.string.onlinesupport};
        List<String> expected = new ArrayList<String>();
        for (int label : labels) {
            expected.add(info.getString(label));
        }
        // The titles must equal these labels in this order, read through the same resources the
        // screen uses.
        assertEquals(expected, titles);
    }

    @Test
    public void textThatArrivesInPiecesIsKeptWhole() throws Exception {
        List<InformationItem> items = new ArrayList<InformationItem>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // The parser may deliver the text in several characters calls around the &amp; entity,
        // such as "Tips ", "&" and " tricks". The handler must join the pieces into one title.
        factory.newSAXParser().parse(new InputSource(new StringReader(
                "<information><item id=\"1\"><title>Tips &amp; tricks</title></item></information>")),
                new InformationItemHandler(items));
        assertEquals("Tips & tricks", items.get(0).getTitle());
    }
}
