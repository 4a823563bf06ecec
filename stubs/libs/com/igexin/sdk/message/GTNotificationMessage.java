// Stand-in for the Getui push SDK's GTNotificationMessage: a notification the push service showed
// or the user tapped (the app only receives it as a callback parameter).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
