// Stand-in for the Tencent IM SDK's TIMUserStatusListener: told when this login is pushed off by another device.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();
}
