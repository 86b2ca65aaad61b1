package com.syranor.Animas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMReceiverCustom extends BroadcastReceiver {
	public static boolean IS_DEBUG_LOG = true;
	public static final String TAG = "RSQ GCM Receiver";

	@Override
    public final void onReceive(Context context, Intent intent)
	{
		if(IS_DEBUG_LOG)	Log.e(TAG,"GCMReceiverCustom / onReceive");
		// Hands the intent on to GCMIntentService and marks an ordered broadcast as handled with OK.
		context.startService(new Intent(intent).setClass(context, GCMIntentService.class));
		setResult(Activity.RESULT_OK, null, null);
	}
}
