// Stand-in for io.andref.rx.network.RxNetwork (the RxJava 1 "rx-network" helper), which no
// registry here serves. Only connectivityChanges is provided, the one member the app calls.
package io.andref.rx.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;

public final class RxNetwork {

    private RxNetwork() {
    }

    /**
     * Emits whether the device is connected now, then again on every CONNECTIVITY_ACTION broadcast,
     * leaving out repeats of the last value. Each subscriber gets its own receiver, registered on
     * the application context and unregistered when that subscriber unsubscribes.
     */
    public static Observable<Boolean> connectivityChanges(final Context context, final ConnectivityManager connectivityManager) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                final Context appContext = context.getApplicationContext();
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        emitter.onNext(isConnected(connectivityManager));
                    }
                };

                emitter.onNext(isConnected(connectivityManager));
                appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        appContext.unregisterReceiver(receiver);
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST).distinctUntilChanged();
    }

    private static boolean isConnected(ConnectivityManager connectivityManager) {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
