package com.valtevel.ashizmet.clss;

import android.content.Context;
import android.location.LocationManager;

import com.valtevel.ashizmet.global.glo;

public class GPSKontrol {

    public boolean ErisimVarmi(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean isNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        glo.setIsGpsEnabled(isGPS);
        glo.setIsNetworkEnabled(isNetwork);


        return (isNetwork&&isGPS);
    }

}
