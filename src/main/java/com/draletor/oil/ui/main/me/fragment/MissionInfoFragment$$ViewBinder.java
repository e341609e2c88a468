/*
 * Binds and clears the three views of a MissionInfoFragment. bind looks up each required view by
 * its resource id in the source and casts it into the matching target field; ButterKnife runs it
 * when the fragment calls ButterKnife.bind on its inflated view.
 */
package com.draletor.oil.ui.main.me.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.draletor.oil.R;

public class MissionInfoFragment$$ViewBinder<T extends MissionInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the quoted field name goes into that error
    // message.
    view = finder.findRequiredView(source, R.id.layout_list_container, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.layout_list_container, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.swipeLayout, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.dataListView, "field 'dataListView'");
    target.dataListView = finder.castView(view, R.id.dataListView, "field 'dataListView'");
  }

  /**
   * Clears exactly the fields set in bind, so a field added there must also be nulled here.
   */
  @Override public void unbind(T target) {
    target.contentLayout = null;
    target.swipeLayout = null;
    target.dataListView = null;
  }
}
