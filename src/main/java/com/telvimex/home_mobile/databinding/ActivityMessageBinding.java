package com.telvimex.home_mobile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.telvimex.home_mobile.R;

public class ActivityMessageBinding extends ViewsBinding {
    @NonNull public final TextView pushTitle;
    @NonNull public final TextView pushContent;
    @NonNull public final Button pushAllow;
    @NonNull public final Button pushClose;

    public ActivityMessageBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        pushTitle = root.findViewById(R.id.push_title);
        pushContent = root.findViewById(R.id.push_content);
        pushAllow = root.findViewById(R.id.push_allow);
        pushClose = root.findViewById(R.id.push_close);
    }
}
