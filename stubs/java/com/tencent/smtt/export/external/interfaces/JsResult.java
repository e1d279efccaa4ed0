// Stand-in for the Tencent X5 JsResult: the answer to a page's dialog, handed on to android.webkit.JsResult.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {

	void confirm();
}
