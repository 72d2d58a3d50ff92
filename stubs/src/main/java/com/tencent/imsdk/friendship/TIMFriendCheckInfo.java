// Stand-in for the Tencent IM SDK's TIMFriendCheckInfo: which users to check, one-way (1) or both ways (2).
package com.tencent.imsdk.friendship;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendCheckInfo {
    private int checkType = 2;
    private List<String> users = new ArrayList<>();

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getUsers() {
        return users;
    }
}
