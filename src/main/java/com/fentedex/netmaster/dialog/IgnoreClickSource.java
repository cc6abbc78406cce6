/*
 * Holds only a nested callback interface: implementers are told, with no arguments, that an ignore
 * button was tapped.
 */
package com.fentedex.netmaster.dialog;

/**
 * Where an app row's ignore button reports that an app was added to the ignore list.
 */
public interface IgnoreClickSource {
    interface OnIgnoreClickListener {
        void onIgnoreButtonClick();
    }
}
