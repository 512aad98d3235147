/*
 * Opens without any UI of its own, asks PermissionRequester for a permission under a fixed request
 * code, then reports the outcome over a LocalBroadcastManager broadcast and closes. The outcome
 * counts as success when the overlay permission is held, or when BackgroundPermissionChecker says
 * it is supported and granted. Listeners elsewhere in the same process tell the two results apart
 * by the intent action.
 */
package com.bribeza.miuibgstart.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import permissions.PermissionPrompter;
import permissions.PermissionRequester;
import permissions.BackgroundPermissionChecker;

public final class BridgeActivity extends Activity {

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the request code passed in onCreate triggers a broadcast; any other result just
        // closes the activity.
        if (7562 == requestCode) {
            // 既没有悬浮窗权限也没有后台弹出权限的情况下
            if (!PermissionPrompter.hasOverlayPermission(BridgeActivity.this) && !(BackgroundPermissionChecker.isSupported() && BackgroundPermissionChecker.isGranted(BridgeActivity.this))) {
                Intent backgroundPop = new Intent("fail_permisstion");
                LocalBroadcastManager
                        .getInstance(this)
                        .sendBroadcast(backgroundPop);
            } else {
                Intent backgroundPop = new Intent("allowed_permisstion");
                LocalBroadcastManager
                        .getInstance(this)
                        .sendBroadcast(backgroundPop);
            }
        }
        // Runs for every result, so the activity never outlives one request round.
        finish();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final PermissionRequester requester = new PermissionRequester(this);
        // The number here must match the one checked in onActivityResult, or the broadcast is
        // never sent.
        requester.requestPermission(7562);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Swallowing Back keeps the user from closing the activity before a result arrives, so
        // some broadcast is always sent.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
