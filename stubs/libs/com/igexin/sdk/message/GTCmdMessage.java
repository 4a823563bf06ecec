// Stand-in for the Getui push SDK's GTCmdMessage: the result of a command sent to the push service
// (the app only receives it as a callback parameter).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
