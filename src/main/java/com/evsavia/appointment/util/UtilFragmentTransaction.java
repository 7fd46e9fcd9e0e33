/*
 * Package-private static helpers for fragment animation. Two of them attach a 500 ms Slide
 * transition from the given edge to a fragment's enter or exit; another sets custom enter and exit
 * animation resources on a FragmentTransaction.
 */
package com.evsavia.appointment.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;

public class UtilFragmentTransaction {
    @TargetApi(Build.VERSION_CODES.M)
    static void  PagerTransitionEnter(Fragment fragment, int edgeGravity) {
        Slide slideButtomTransition = new Slide(edgeGravity);
        slideButtomTransition.setDuration(500);
        fragment.setEnterTransition(slideButtomTransition);
        // Allowing overlap lets this enter transition start before the outgoing fragment's exit
        // transition has finished.
        fragment.setAllowEnterTransitionOverlap(true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    static void  PagerTransitionExit(Fragment fragment, int edgeGravity) {
        Slide slideButtomTransition = new Slide(edgeGravity);
        slideButtomTransition.setDuration(500);
        fragment.setExitTransition(slideButtomTransition);
    }

    /**
     * The two ints are animation resource ids, and they apply to the add and replace operations
     * queued after this call in the same transaction.
     */
    static void setPagerFragmentTransaction(FragmentTransaction fragmentTransaction, int transitionFragmentEnter, int transitionFragmentExit) {
        fragmentTransaction.setCustomAnimations(transitionFragmentEnter, transitionFragmentExit);
    }

    @TargetApi(Build.VERSION_CODES.M)
    static void ElementTransition() {

    }
}
