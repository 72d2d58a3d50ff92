// Stand-in for the Tencent IM SDK's TIMFriendResult: the result of a friend operation for one identifier.
package com.tencent.imsdk.friendship;

public class TIMFriendResult {
    private final String identifier, resultInfo;
    private final int resultCode;

    public TIMFriendResult(String identifier, int resultCode, String resultInfo) {
        this.identifier = identifier;
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    @Override
    public String toString() {
        return "TIMFriendResult{" + identifier + ", " + resultCode + ", " + resultInfo + "}";
    }
}
