/*
 * Wires a MeFragment's three view fields to views looked up by id in the given source, and clears
 * them again. bind must run before the fragment touches those fields, and unbind returns them to
 * null.
 */
package com.draletor.oil.ui.main.me.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.draletor.oil.R;

public class MeFragment$$ViewBinder<T extends com.draletor.oil.ui.main.me.fragment.MeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id makes findRequiredView fail, naming the field in its
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_list_container, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.layout_list_container, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.swipeLayout, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.dataListView, "field 'dataListView'");
    target.dataListView = finder.castView(view, R.id.dataListView, "field 'dataListView'");
  }

  /**
   * Nulling the fields drops the fragment's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.contentLayout = null;
    target.swipeLayout = null;
    target.dataListView = null;
  }
}
