// Stand-in for ShareSDK's ShareSDK: hands out the named sign-in platform.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
