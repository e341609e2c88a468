/*
 * Looks up each of the thirteen views that MissionConfirmFragment marks with @Bind, using its
 * resource id in the given source. It casts each view to the field's declared type and stores it
 * in the matching public field. unbind sets the same thirteen fields back to null.
 * ButterKnife.bind in the fragment goes through this binder, so each @Bind field there pairs with
 * one lookup here and one reset in unbind.
 */
package com.draletor.oil.ui.main.me.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.draletor.oil.R;

public class MissionConfirmFragment$$ViewBinder<T extends MissionConfirmFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted string names the field in the failure message that findRequiredView gives when the
   * source has no view with that id. Binding then throws, so a layout missing any one id fails at
   * once rather than leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.oilPlusBtn, "field 'oilPlusBtn'");
    // castView turns the found View into the field's type: Button here, and EditText for the four
    // edit fields. A view of another type makes it fail with the same field description.
    target.oilPlusBtn = finder.castView(view, R.id.oilPlusBtn, "field 'oilPlusBtn'");
    view = finder.findRequiredView(source, R.id.oilReduceBtn, "field 'oilReduceBtn'");
    target.oilReduceBtn = finder.castView(view, R.id.oilReduceBtn, "field 'oilReduceBtn'");
    view = finder.findRequiredView(source, R.id.outOilPlusBtn, "field 'outOilPlusBtn'");
    target.outOilPlusBtn = finder.castView(view, R.id.outOilPlusBtn, "field 'outOilPlusBtn'");
    view = finder.findRequiredView(source, R.id.outOilReduceBtn, "field 'outOilReduceBtn'");
    target.outOilReduceBtn = finder.castView(view, R.id.outOilReduceBtn, "field 'outOilReduceBtn'");
    view = finder.findRequiredView(source, R.id.waterPlusBtn, "field 'waterPlusBtn'");
    target.waterPlusBtn = finder.castView(view, R.id.waterPlusBtn, "field 'waterPlusBtn'");
    view = finder.findRequiredView(source, R.id.waterReduceBtn, "field 'waterReduceBtn'");
    target.waterReduceBtn = finder.castView(view, R.id.waterReduceBtn, "field 'waterReduceBtn'");
    view = finder.findRequiredView(source, R.id.acidPlusBtn, "field 'acidPlusBtn'");
    target.acidPlusBtn = finder.castView(view, R.id.acidPlusBtn, "field 'acidPlusBtn'");
    view = finder.findRequiredView(source, R.id.acidReduceBtn, "field 'acidReduceBtn'");
    target.acidReduceBtn = finder.castView(view, R.id.acidReduceBtn, "field 'acidReduceBtn'");
    view = finder.findRequiredView(source, R.id.oilWeightEdit, "field 'oilWeightEdit'");
    target.oilWeightEdit = finder.castView(view, R.id.oilWeightEdit, "field 'oilWeightEdit'");
    view = finder.findRequiredView(source, R.id.outOilWeightEdit, "field 'outOilWeightEdit'");
    target.outOilWeightEdit = finder.castView(view, R.id.outOilWeightEdit, "field 'outOilWeightEdit'");
    view = finder.findRequiredView(source, R.id.waterPctEdit, "field 'waterPctEdit'");
    target.waterPctEdit = finder.castView(view, R.id.waterPctEdit, "field 'waterPctEdit'");
    view = finder.findRequiredView(source, R.id.acidPctEdit, "field 'acidPctEdit'");
    target.acidPctEdit = finder.castView(view, R.id.acidPctEdit, "field 'acidPctEdit'");
    view = finder.findRequiredView(source, R.id.submitBtn, "field 'submitBtn'");
    target.submitBtn = finder.castView(view, R.id.submitBtn, "field 'submitBtn'");
  }

  /**
   * Clearing every field drops the fragment's references to the old view tree. After this the
   * fields are null, so code that reads them has to run between bind and unbind.
   */
  @Override public void unbind(T target) {
    target.oilPlusBtn = null;
    target.oilReduceBtn = null;
    target.outOilPlusBtn = null;
    target.outOilReduceBtn = null;
    target.waterPlusBtn = null;
    target.waterReduceBtn = null;
    target.acidPlusBtn = null;
    target.acidReduceBtn = null;
    target.oilWeightEdit = null;
    target.outOilWeightEdit = null;
    target.waterPctEdit = null;
    target.acidPctEdit = null;
    target.submitBtn = null;
  }
}
