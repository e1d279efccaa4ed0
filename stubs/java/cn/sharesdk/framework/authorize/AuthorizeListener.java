// Stand-in for ShareSDK's AuthorizeListener: told when a web authorize fails.
package cn.sharesdk.framework.authorize;

public interface AuthorizeListener {

	void onError(Throwable t);
}
