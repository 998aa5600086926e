/*
 * Opens the main activity in a new task for any broadcast this receiver gets, because the intent's
 * action is not checked.
 */
package com.valtevel.ashizmet.clss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtevel.ashizmet.activity.AsHizmetMain;

public class BootUpStarterService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent startIntent = new Intent(context, AsHizmetMain.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);

    }
}
