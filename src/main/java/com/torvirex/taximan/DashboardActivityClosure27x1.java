/*
 * Dialog click listener that finishes the activity held as owner.this$0, whichever button was
 * clicked.
 */
package com.torvirex.taximan;

import android.content.DialogInterface;

class DashboardActivityClosure27x1 implements DialogInterface.OnClickListener {
    final DashboardActivity$27 owner;

    DashboardActivityClosure27x1(DashboardActivity$27 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.this$0.finish();
    }
}
