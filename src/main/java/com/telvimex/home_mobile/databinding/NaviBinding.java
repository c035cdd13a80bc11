package com.telvimex.home_mobile.databinding;

import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;
import com.telvimex.home_mobile.R;

public class NaviBinding extends ViewsBinding {
    @NonNull public final Button homeBtn;
    @NonNull public final Button prvBtn;
    @NonNull public final Button nextBtn;
    @NonNull public final Button shareBtn;
    @NonNull public final Button refreshBtn;
    @NonNull public final Button closeBtn;

    public NaviBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        homeBtn = root.findViewById(R.id.home_btn);
        prvBtn = root.findViewById(R.id.prv_btn);
        nextBtn = root.findViewById(R.id.next_btn);
        shareBtn = root.findViewById(R.id.share_btn);
        refreshBtn = root.findViewById(R.id.refresh_btn);
        closeBtn = root.findViewById(R.id.close_btn);
    }
}
