package com.telvimex.home_mobile.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import com.telvimex.home_mobile.R;

public class ActivityMobileWebBinding extends ViewsBinding {
    @NonNull public final WebView mobileWebview;
    @NonNull public final Button mobilePrvBtn;
    @NonNull public final Button mobileNextBtn;
    @NonNull public final Button mobileReloadBtn;
    @NonNull public final Button mobileCloseBtn;
    @NonNull public final ProgressBar mobileProgressBar;

    public ActivityMobileWebBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        mobileWebview = root.findViewById(R.id.mobile_webview);
        mobilePrvBtn = root.findViewById(R.id.mobile_prv_btn);
        mobileNextBtn = root.findViewById(R.id.mobile_next_btn);
        mobileReloadBtn = root.findViewById(R.id.mobile_reload_btn);
        mobileCloseBtn = root.findViewById(R.id.mobile_close_btn);
        mobileProgressBar = root.findViewById(R.id.mobile_progress_bar);
    }
}
