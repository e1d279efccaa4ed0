// Stand-in for the QQ connect SDK: a failed request.
package com.tencent.tauth;

public class UiError {
}
