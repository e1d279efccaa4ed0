// Stand-in for Tencent XG push: a pass-through message.
package com.tencent.android.tpush;

/**
 * Unlike XG's class, it carries no title.
 */
public class XGPushTextMessage {

	private final String content;
	private final String customContent;

	public XGPushTextMessage(String content, String customContent) {
		this.content = content;
		this.customContent = customContent;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}
}
