// Stand-in for MobTools' SSDKWebViewClient: the platform WebViewClient as it is.
package com.mob.tools;

import android.webkit.WebViewClient;

public class SSDKWebViewClient extends WebViewClient {
}
