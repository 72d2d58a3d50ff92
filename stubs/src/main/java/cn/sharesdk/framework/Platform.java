// Stand-in for ShareSDK's Platform: a third-party sign-in whose authorisation can be removed (none is stored here).
package cn.sharesdk.framework;

public class Platform {
    public void removeAccount(boolean removeCookie) {
    }
}
