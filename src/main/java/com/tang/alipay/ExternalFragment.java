/*
 * Empty platform Fragment subclass that adds no views, state or behavior.
 */
package com.tang.alipay;

import android.app.Fragment;

public class ExternalFragment extends Fragment {
}
