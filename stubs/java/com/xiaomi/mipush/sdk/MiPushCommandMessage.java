// Stand-in for Xiaomi push: a command result (only its type is used).
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
}
