/*
 * Game activity built on UWD that, after the base setup, reports its creation to HyDJ by passing
 * itself as the main activity.
 */
package com.tendcloud.wd.xiaomi;

import android.os.Bundle;

import com.tendcloud.wd.UWD;
import com.xiaomi.hy.dj.HyDJ;

public class UWD4Mi extends UWD {

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HyDJ.getInstance().onMainActivityCreate(this);
    }

}
