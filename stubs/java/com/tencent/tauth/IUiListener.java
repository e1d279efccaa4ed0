// Stand-in for the QQ connect SDK: the answer to a login or user-info request.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
