// Stand-in for Tencent XG push: a registration result (only its type is used).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
