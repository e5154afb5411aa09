// Stand-in for XUtil RxUtil2 RxIOTask (not served here): a value and the work to run with it on an IO thread.
package com.xuexiang.rxutil2.rxjava.task;

public abstract class RxIOTask<T> {
    private final T inData;

    public RxIOTask(T inData) {
        this.inData = inData;
    }

    public T getInData() {
        return inData;
    }

    public abstract Void doInIOThread(T t);
}
