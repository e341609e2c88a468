package com.draletor.oil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the launcher and the tests: runs the main looper, starts the
 * activities that the app asks for and reads what a screen shows.
 */
public class Phone {

    /**
     * Runs the main looper, its clock moving on, until the condition holds; false after 20 s.
     */
    public static boolean runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Starts the activity that the app asked for last, as the phone would; null when none.
     */
    public static Activity startNext() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * What a person sees: the texts of the showing dialog, else of the activity.
     */
    public static String screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return texts(dialog != null && dialog.isShowing()
                ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView());
    }

    /**
     * The texts shown in the view, one a line; an empty field gives its hint.
     */
    public static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        return texts.toString().trim();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() == 0 && view instanceof EditText
                    ? textView.getHint() : textView.getText();
            if (text != null && text.length() > 0) {
                texts.append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
