/*
 * Follows search from MainActivity, started by the shared FragmentMainVPTest.start helper, to
 * SearchActivity and on to ContentActivity. The object SearchActivity registers as htmlCallAndroid
 * is the activity itself. A page call to visitDetails through it therefore opens a content screen
 * with the url unchanged.
 */
package com.zalriren.mrhf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalriren.mrhf.R;
import com.zalriren.mrhf.fragment.FragmentMainVPTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Test
    public void searchButtonOpensSearchWhoseResultsOpenContent() {
        MainActivity a = FragmentMainVPTest.start().get();
        a.findViewById(R.id.fragment_main_btn_search).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        ShadowWebView w = shadowOf((WebView) s.findViewById(R.id.search_wb));
        // The search page is resolved against the h5 host with the saved token as a query
        // parameter. The next call goes through the registered interface object, as the page
        // would.
        assertEquals("http://h5.app.example/search.html?token=t1", w.getLastLoadedUrl());
        ((SearchActivity) w.getJavascriptInterface("htmlCallAndroid")).visitDetails("details2.html?id=3");
        Intent c = shadowOf(s).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), c.getComponent().getClassName());
        assertEquals("details2.html?id=3", c.getStringExtra("url"));
    }
}
