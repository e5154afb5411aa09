// Stand-in for XUtil RxUtil2 RxUITask (not served here): a value and the work to run with it on the UI thread.
package com.xuexiang.rxutil2.rxjava.task;

public abstract class RxUITask<T> {
    private final T inData;

    public RxUITask(T inData) {
        this.inData = inData;
    }

    public T getInData() {
        return inData;
    }

    public abstract void doInUIThread(T t);
}
