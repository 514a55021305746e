/*
 * Stand-in for Google Play services tasks (play-services-tasks), as Google Sign-In's stand-in
 * returns them: every task is already complete.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
