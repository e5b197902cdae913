/*
 * Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no registry here
 * serves. Only the members that the app calls: asks the system for missing runtime permissions
 * through a headless fragment and reports the answer as an Observable.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once every permission is granted, false when the user refuses any of them. */
    public Observable<Boolean> request(final String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                FragmentManager fragmentManager = activity.getFragmentManager();
                RequestFragment fragment = (RequestFragment) fragmentManager.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new RequestFragment();
                    fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
                }
                fragment.emitter = emitter;
                fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        });
    }

    /** Receives the system's answer for the activity. */
    public static class RequestFragment extends Fragment {
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (emitter == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            ObservableEmitter<Boolean> answer = emitter;
            emitter = null;
            answer.onNext(granted);
            answer.onComplete();
        }
    }
}
