/*
 * Receives the scheduled alarm broadcast and starts Alert in a new task. It forwards the
 * ALARM_FLAG id only when the action is ALARM_ACTION, so in any other case Alert reads the id as
 * 0.
 */
package com.cylaria.digitalalarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cylaria.aegis.Standard;

public class CallAlarm extends BroadcastReceiver implements Standard{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context,Alert.class);
		Bundle bundleRet = new Bundle();
		bundleRet.putString("STR_CALLER", "");
		if(intent.getAction().equals(ALARM_ACTION)){
			bundleRet.putInt(ALARM_FLAG, intent.getExtras().getInt(ALARM_FLAG));
		}
		i.putExtras(bundleRet);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

}
