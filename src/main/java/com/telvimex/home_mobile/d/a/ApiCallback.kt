package com.telvimex.home_mobile.d.a

interface ApiCallback<T> {
    fun onSuccess(result: T?)
    fun onError(error: Throwable)
    fun onFinished()
}
