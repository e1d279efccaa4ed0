// Stand-in for Xiaomi push: a received message.
package com.xiaomi.mipush.sdk;

/**
 * Unlike Xiaomi's MiPushMessage, this one holds only content and description, fixed by the
 * constructor, with no setters and no other message fields.
 */
public class MiPushMessage {

	private final String content;
	private final String description;

	public MiPushMessage(String content, String description) {
		this.content = content;
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}
}
