/*
 * Wires the old, new and repeated password fields and the submit button of ChangePwdFragment to
 * their views by id. bind requires each view to exist, casts it to the field's type and reports
 * the quoted field name on failure. unbind sets all four fields back to null.
 */
package com.draletor.oil.ui.main.more.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.draletor.oil.R;

public class ChangePwdFragment$$ViewBinder<T extends ChangePwdFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_old_pwd, "field 'edit_old_pwd'");
    target.edit_old_pwd = finder.castView(view, R.id.edit_old_pwd, "field 'edit_old_pwd'");
    view = finder.findRequiredView(source, R.id.edit_pwd, "field 'edit_pwd'");
    target.edit_pwd = finder.castView(view, R.id.edit_pwd, "field 'edit_pwd'");
    view = finder.findRequiredView(source, R.id.edit_repeat_pwd, "field 'edit_repeat_pwd'");
    target.edit_repeat_pwd = finder.castView(view, R.id.edit_repeat_pwd, "field 'edit_repeat_pwd'");
    view = finder.findRequiredView(source, R.id.submitBtn, "field 'submitBtn'");
    target.submitBtn = finder.castView(view, R.id.submitBtn, "field 'submitBtn'");
  }

  @Override public void unbind(T target) {
    target.edit_old_pwd = null;
    target.edit_pwd = null;
    target.edit_repeat_pwd = null;
    target.submitBtn = null;
  }
}
