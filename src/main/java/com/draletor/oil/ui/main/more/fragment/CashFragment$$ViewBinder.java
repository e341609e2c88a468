/*
 * Wires the three CashFragment view fields to their layout views by id. bind looks up each view as
 * required, casts it to the field's type and reports the quoted field name if a lookup fails.
 * unbind sets the same fields back to null, so the fragment no longer holds the views.
 */
package com.draletor.oil.ui.main.more.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.draletor.oil.R;

public class CashFragment$$ViewBinder<T extends CashFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_list_container, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.layout_list_container, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.swipeLayout, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.dataListView, "field 'dataListView'");
    target.dataListView = finder.castView(view, R.id.dataListView, "field 'dataListView'");
  }

  @Override public void unbind(T target) {
    target.contentLayout = null;
    target.swipeLayout = null;
    target.dataListView = null;
  }
}
