// Stand-in for Firebase instance id (com.google.firebase.iid.InstanceIdResult); see FirebaseApp for
// why the real SDK is not used.
package com.google.firebase.iid;

public interface InstanceIdResult {
    /**
     * Unlike Firebase's InstanceIdResult, there is no getId here.
     */
    String getToken();
}
