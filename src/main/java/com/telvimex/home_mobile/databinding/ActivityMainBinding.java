package com.telvimex.home_mobile.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import com.telvimex.home_mobile.R;

public class ActivityMainBinding extends ViewsBinding {
    @NonNull public final WebView mainWebview;
    @NonNull public final ProgressBar mainProgressBar;
    @NonNull public final NaviBinding mainLayoutNavigation;

    public ActivityMainBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        mainWebview = root.findViewById(R.id.main_webview);
        mainProgressBar = root.findViewById(R.id.main_progress_bar);
        mainLayoutNavigation = new NaviBinding(bindingComponent, root.findViewById(R.id.main_layout_navigation));
    }
}
