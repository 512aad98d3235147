// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms:play-services-tasks),
// taken with the Firebase stand-ins (see com.google.firebase.FirebaseApp).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
