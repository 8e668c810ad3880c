/*
 * Runs the app's startup path once under Robolectric and prints what each screen shows. It starts
 * StubServer through Backend, which also sets the HTTP proxy, launches the splash activity, waits
 * until it starts another activity, then builds MainActivity from that intent. Once the fragment
 * tagged main has child pages, it prints the channel tabs, each page's title and url, and the
 * bottom radio bar, marking selected entries with an asterisk.
 */
package com.zalriren.mrhf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalriren.mrhf.activity.KaiPingActivity;
import com.zalriren.mrhf.activity.MainActivity;
import com.zalriren.mrhf.fragment.FragmentMainVP;
import com.zalriren.mrhf.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not part of the default test run): the backend stand-in, then the launcher
 * KaiPingActivity as a new user under Robolectric, printing what the screens show.
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Nothing is asserted; a failure shows up as a timeout in Backend.waitFor or as an exception.
     */
    @Test
    public void start() throws Exception {
        // Must run before the splash starts so that the app's HTTP requests go to StubServer.
        int port = Backend.start().port();
        show("backend stand-in stubserver.StubServer (stubs/server) on localhost:" + port + ", the app's HTTP proxy");

        KaiPingActivity splash = Robolectric.setupActivity(KaiPingActivity.class);
        show("[splash] " + splash.getClass().getSimpleName() + ": full-screen image, shown "
                + splash.findViewById(R.id.iv_kaiping).isShown());
        // peek leaves the intent queued so the next line can take it.
        Backend.waitFor("the splash to end", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Prints the token the splash saved in preferences and the activity it chose next.
        show("[splash] token " + SPUtils.getSPUtil(splash).getString("token") + ", next: " + next.getComponent().getShortClassName());

        // Building from the splash's intent gives MainActivity the extras the splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The channel pages are child fragments of the fragment tagged main and appear
        // asynchronously, so the test waits for at least one.
        Backend.waitFor("the channel pages", () -> main.getSupportFragmentManager().findFragmentByTag("main").getChildFragmentManager().getFragments().size() > 0);
        TabLayout tabs = main.findViewById(R.id.fragment_main_tab);
        StringBuilder line = new StringBuilder("[main] channel tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            line.append(' ').append(tabs.getTabAt(i).getText()).append(tabs.getTabAt(i).isSelected() ? "*" : "");
        }
        show(line.toString());
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("main").getChildFragmentManager().getFragments()) {
            // Only FragmentMainVP children are printed; any other child fragment is skipped.
            if (f instanceof FragmentMainVP) {
                show("[main] page " + f.getArguments().getString("title") + ": " + f.getArguments().getString("url"));
            }
        }
        RadioGroup bar = main.findViewById(R.id.main_radioGroup);
        line = new StringBuilder("[main] bottom bar:");
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child of the bar is cast to RadioButton.
            RadioButton b = (RadioButton) bar.getChildAt(i);
            line.append(' ').append(b.getText()).append(b.isChecked() ? "*" : "");
        }
        show(line.toString());
    }

    private static void show(String s) {
        System.out.println(s);
    }
}
