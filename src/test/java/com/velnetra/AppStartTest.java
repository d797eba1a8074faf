/*
 * A Robolectric smoke test. It resolves the launcher activity through the package manager, takes
 * it through its full startup with setup(), prints its view tree and checks that the empty-list
 * text is visible. The printout has one indented line per view, with a TextView's text or hint,
 * and only aids debugging. The assertion expects no memos to be stored at start.
 */
package com.velnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityStarts() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velnetra");
        assertNotNull(launch);
        // The class comes from the launch intent's component, so the test follows whichever
        // activity the manifest marks as the launcher.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(main.getWindow().getDecorView(), "");
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_memo_yet_textView).getVisibility());
    }

    static void print(View view, String indent) {
        TextView text = view instanceof TextView ? (TextView) view : null;
        // An empty TextView prints its hint instead of its text.
        System.out.println(indent + view.getClass().getSimpleName() + (text == null ? "" : " \"" + (text.length() > 0 ? text.getText() : text.getHint()) + "\""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
