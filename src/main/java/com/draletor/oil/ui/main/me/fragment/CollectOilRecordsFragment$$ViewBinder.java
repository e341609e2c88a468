/*
 * Connects the three @Bind fields of CollectOilRecordsFragment to views found under the given
 * source, and clears them on unbind. bind must run before the fragment uses contentLayout,
 * swipeLayout or dataListView. findRequiredView reports the quoted field description when an id is
 * missing from the inflated layout.
 */
package com.draletor.oil.ui.main.me.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.draletor.oil.R;

public class CollectOilRecordsFragment$$ViewBinder<T extends CollectOilRecordsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up and then cast to the field's declared type. A view with a matching id
   * but another class fails in castView, not later in the fragment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_list_container, "field 'contentLayout'");
    target.contentLayout = (LinearLayout) finder.castView(view, R.id.layout_list_container, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeLayout'");
    target.swipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeLayout, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.dataListView, "field 'dataListView'");
    target.dataListView = (ListView) finder.castView(view, R.id.dataListView, "field 'dataListView'");
  }

  /**
   * After this the three fields are null, so any fragment code that touches them afterwards will
   * throw NullPointerException.
   */
  @Override public void unbind(T target) {
    target.contentLayout = null;
    target.swipeLayout = null;
    target.dataListView = null;
  }
}
