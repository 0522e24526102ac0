/*
 * Single-method callback interface through which a Bugly UpgradeInfo object is handed to a
 * listener.
 */
package com.valderex.yzflutterbugly.callback;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeCallback {
    void onUpgrade(UpgradeInfo upgradeInfo);
}
