package com.valtevel.ashizmet.clss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServisAlarmUtilsTest {

    @Test
    public void ikiKezKurulincaTekAlarm() {
        Context con = RuntimeEnvironment.getApplication();
        ServisAlarmUtils.scheduleRepeatingAlarm(con);
        ServisAlarmUtils.scheduleRepeatingAlarm(con);
        AlarmManager am = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }
}
