package com.telvimex.home_mobile.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/**
 * What the data-binding compiler would generate for a layout with no variables: the subclasses
 * hold its views by id, and there is nothing to bind.
 */
abstract class ViewsBinding extends ViewDataBinding {

    ViewsBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    @Override protected void executeBindings() { }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override public boolean setVariable(int variableId, Object value) { return false; }

    @Override public void invalidateAll() { }

    @Override public boolean hasPendingBindings() { return false; }
}
