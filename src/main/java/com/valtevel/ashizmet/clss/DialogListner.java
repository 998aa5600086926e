package com.valtevel.ashizmet.clss;

import android.content.DialogInterface;

public class DialogListner implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
