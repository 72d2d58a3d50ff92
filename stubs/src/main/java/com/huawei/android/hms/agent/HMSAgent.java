// Stand-in for Huawei's HMS Agent: initialisation is accepted and does nothing.
package com.huawei.android.hms.agent;

import android.app.Application;

public class HMSAgent {
    public static boolean init(Application app) {
        return true;
    }
}
