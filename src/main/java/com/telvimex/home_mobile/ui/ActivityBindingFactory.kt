package com.telvimex.home_mobile.ui

import android.app.Activity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * Sets the layout as the activity's content and gives its binding; made for `by lazy`.
 */
class ActivityBindingFactory<T : ViewDataBinding>(
    private val activity: Activity,
    private val layoutId: Int
) : () -> T {
    override fun invoke(): T = DataBindingUtil.setContentView(activity, layoutId)
}
