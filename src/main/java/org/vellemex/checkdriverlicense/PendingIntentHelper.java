/*
 * Builds a PendingIntent that reopens MainActivity with SINGLE_TOP, so an instance already on top
 * receives the intent. Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls share one
 * immutable PendingIntent.
 */
package org.vellemex.checkdriverlicense;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentHelper {
    private Context context;
    public PendingIntentHelper(Context context) {
        this.context = context;
    }

    /**
     * Create a PendingIntent that opens MainActivity as single top.
     *
     * @return The created PendingIntent.
     */
    public PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
