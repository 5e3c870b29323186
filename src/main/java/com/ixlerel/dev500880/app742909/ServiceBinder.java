package com.ixlerel.dev500880.app742909;

import android.os.Binder;

import java.lang.ref.WeakReference;

/** The binder of the app's local services: it hands the bound service to its client. */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> reference;

    public ServiceBinder(T service) {
        reference = new WeakReference<T>(service);
    }
}
