// Stand-in for TUIKit's BaseFragment: a platform android.app.Fragment.
package com.tencent.qcloud.tim.uikit.base;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
