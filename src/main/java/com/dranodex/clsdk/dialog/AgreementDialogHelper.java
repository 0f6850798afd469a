/*
 * Ends the activity for either choice; only REFUSE also stops the whole process with
 * System.exit(0).
 */
package com.dranodex.clsdk.dialog;

import android.app.Activity;

/**
 * What follows when the privacy policy is not accepted; nothing is saved either way.
 */
public final class AgreementDialogHelper {
    public enum AgreementChoice {CANCEL, REFUSE}

    public static void handleChoice(Activity activity, AgreementChoice choice) {
        // finish comes first, so the activity is already closing when REFUSE exits.
        activity.finish();
        if (choice == AgreementChoice.REFUSE) {
            System.exit(0);
        }
    }
}
