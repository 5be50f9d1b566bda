// Stand-in for Google Play Core's tasks (the Play Store is not here).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
