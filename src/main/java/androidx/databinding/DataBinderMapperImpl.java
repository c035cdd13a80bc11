/*
 * Hands DataBindingUtil a binding object for each of the app's three binding layouts, keyed by
 * layout resource id, and answers null for any other id.
 */
package androidx.databinding;

import android.view.View;

import com.telvimex.home_mobile.R;
import com.telvimex.home_mobile.databinding.ActivityMainBinding;
import com.telvimex.home_mobile.databinding.ActivityMessageBinding;
import com.telvimex.home_mobile.databinding.ActivityMobileWebBinding;

/** What the data-binding compiler would generate: DataBindingUtil's map from a layout to its binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_main) return new ActivityMainBinding(component, view);
        if (layoutId == R.layout.activity_mobile_web) return new ActivityMobileWebBinding(component, view);
        if (layoutId == R.layout.activity_message) return new ActivityMessageBinding(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only single-root layouts are mapped: an array of more than one root view gets null
        // rather than a binding built from its first view.
        return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Tag lookups always answer 0, so no layout is ever found by tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // No BR ids are named here, and every id maps to null.
        return null;
    }
}
