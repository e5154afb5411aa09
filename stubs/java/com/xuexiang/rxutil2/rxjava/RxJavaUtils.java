// Stand-in for XUtil RxUtil2 RxJavaUtils (not served here): runs a task on RxAndroid's main thread or RxJava's IO scheduler.
package com.xuexiang.rxutil2.rxjava;

import com.xuexiang.rxutil2.rxjava.task.RxIOTask;
import com.xuexiang.rxutil2.rxjava.task.RxUITask;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class RxJavaUtils {

    /**
     * Always posted to the main looper, even when called on the main thread.
     */
    public static <T> Disposable doInUIThread(final RxUITask<T> task) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                task.doInUIThread(task.getInData());
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public static <T> Disposable doInIOThread(final RxIOTask<T> task) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                task.doInIOThread(task.getInData());
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }
}
