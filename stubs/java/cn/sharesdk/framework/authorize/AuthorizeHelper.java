// Stand-in for ShareSDK's AuthorizeHelper: what an authorize page asks of its platform.
package cn.sharesdk.framework.authorize;

public interface AuthorizeHelper {

	String getRedirectUri();

	AuthorizeListener getAuthorizeListener();

	SSOListener getSSOListener();
}
