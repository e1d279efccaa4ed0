// Stand-in for ShareSDK's SSOListener: only its type is used.
package cn.sharesdk.framework.authorize;

public interface SSOListener {
}
