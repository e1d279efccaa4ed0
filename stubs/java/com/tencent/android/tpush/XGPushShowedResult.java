// Stand-in for Tencent XG push: a shown notification (only its type is used).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
