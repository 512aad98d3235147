// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks), taken with the
// Firebase stand-ins (see com.google.firebase.FirebaseApp): what FirebaseInstanceId.getInstanceId returns.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    /**
     * Play services' Task also has isComplete and getException.
     */
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /** The listener is called on the main looper once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
