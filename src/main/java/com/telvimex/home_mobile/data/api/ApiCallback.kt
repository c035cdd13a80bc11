package com.telvimex.home_mobile.data.api

interface ApiCallback<T> {
    fun onSuccess(result: T?)
    fun onError(error: Throwable)
    fun onFinished()
}
