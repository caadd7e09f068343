package com.tendcloud.wd.xiaomi.util;

import android.content.Context;

public class ResourceUtils {

    /**
     * The id of the app's resource of that name and type ("layout", "id", "style", ...), 0 when
     * there is none.
     */
    public static int findIdByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
