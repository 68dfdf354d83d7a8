package cn.com.vallavio.common.android.common.base;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类（support Fragment）
 */
public class BaseFragment extends Fragment {
}
