// Stand-in for the Rong Cloud IM SDK's MessageContent: the body of a chat message (text, image,
// location ...). summary() is the stand-in's own one-line text for lists.
package io.rong.imlib.model;

public abstract class MessageContent {

    public abstract String summary();
}
