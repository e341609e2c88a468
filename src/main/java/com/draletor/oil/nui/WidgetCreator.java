/*
 * Static helpers that add list rows to a LinearLayout in call order and return a WidgetPackage
 * holding the row's views, so callers can change text or visibility later. Spacing values are
 * converted from dp to pixels once, when the class loads, using the system display density. The
 * three row builders differ in the layout they inflate and in which views they look up.
 */
package com.draletor.oil.nui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletor.oil.R;

public class WidgetCreator {

    /**
     * Computed at class initialisation through dpToPx, so they reflect the density at that moment;
     * e.g. at density 2.0, dividerHeight is 32 pixels.
     */
    static int dividerHeight = dpToPx(16);
    static int dp1 = dpToPx(1);
    static int dp56 = dpToPx(56);
    static int dp16 = dpToPx(16);
    static int padding8 = dpToPx(8);
    static int padding16 = dpToPx(16);
    static int padding56 = dpToPx(56);
    static int textSize18 = dpToPx(18);
    static int textSize14 = dpToPx(14);

    public static void addListSep(LinearLayout layout) {
        View v = new View(layout.getContext());
        // 0xFFFFFF has a zero alpha byte, so the separator draws transparent and shows as a blank
        // gap of dividerHeight.
        v.setBackgroundColor(0xFFFFFF);
        layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
    }

    public static void addListDividerText(LinearLayout layout, String text) {
        TextView tv = new TextView(layout.getContext());
        tv.setText(text);
        tv.setPadding(padding16, padding16, padding8, padding8);
        layout.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills only textView, clickable and icon; textSubtitle and indicator stay null in the
     * returned package. The listener goes on the whole click area, not just the text.
     */
    public static WidgetPackage addListButtonWithIcon(LinearLayout layout, String text, int icon, View.OnClickListener clickListener) {
        WidgetPackage wg = new WidgetPackage();

        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        // Inflated with no parent, so the root's layout attributes from XML are dropped and the
        // MATCH_PARENT by WRAP_CONTENT params passed to addView apply instead.
        View view = inflater.inflate(R.layout.layout_list_button_with_icon, null);
        wg.textView = (TextView) view.findViewById(R.id.text_view_text);
        wg.clickable = view.findViewById(R.id.ll_click_area);
        wg.icon = (ImageView) view.findViewById(R.id.image_view_icon);
        wg.textView.setText(text);
        wg.clickable.setOnClickListener(clickListener);
        wg.icon.setImageResource(icon);

        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return wg;
    }

    public static WidgetPackage addListButtonWithTextIconVertical(LinearLayout layout, String text, String subtitle, int icon, View.OnClickListener clickListener) {
        WidgetPackage wg = new WidgetPackage();

        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        View view = inflater.inflate(R.layout.layout_list_button_text_with_icon, null);
        wg.textView = (TextView) view.findViewById(R.id.text_view_title);
        wg.textSubtitle = (TextView) view.findViewById(R.id.text_view_subtitle);
        wg.clickable = view.findViewById(R.id.ll_click_area);
        wg.icon = (ImageView) view.findViewById(R.id.image_view_icon);
        wg.textView.setText(text);
        wg.textSubtitle.setText(subtitle);
        wg.clickable.setOnClickListener(clickListener);
        wg.icon.setImageResource(icon);
        // Only this builder looks up the indicator, which DashboardActivity uses for its
        // pending-task badge.
        wg.indicator = (Button) view.findViewById(R.id.button_indicator);

        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return wg;
    }

    /**
     * Same as the vertical builder, but it inflates the accent layout and leaves indicator null.
     */
    public static WidgetPackage addListButtonWithTextIcon(LinearLayout layout, String text, String subtitle, int icon, View.OnClickListener clickListener) {
        WidgetPackage wg = new WidgetPackage();

        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        View view = inflater.inflate(R.layout.layout_list_button_text_accent_with_icon, null);
        wg.textView = (TextView) view.findViewById(R.id.text_view_title);
        wg.textSubtitle = (TextView) view.findViewById(R.id.text_view_subtitle);
        wg.clickable = view.findViewById(R.id.ll_click_area);
        wg.icon = (ImageView) view.findViewById(R.id.image_view_icon);
        wg.textView.setText(text);
        wg.textSubtitle.setText(subtitle);
        wg.clickable.setOnClickListener(clickListener);
        wg.icon.setImageResource(icon);

        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return wg;
    }

    /**
     * Multiplies by the system density and rounds to the nearest pixel, e.g. 18 dp at density 1.5
     * gives 27.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Fields are package-private, so only classes in this package can read the row views it
     * returns.
     */
    public static class WidgetPackage {
        TextView textView;
        TextView textSubtitle;
        ImageView icon;
        View clickable;
        Button indicator;
    }
}
