// Stand-in for the Rong Cloud IM SDK's RongMentionManager: holds the app's "@" input listener,
// which the conversation screen asks when "@" is typed.
package io.rong.imkit.mention;

public class RongMentionManager {

    private static final RongMentionManager INSTANCE = new RongMentionManager();

    private IMentionedInputListener mentionedInputListener;

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        mentionedInputListener = listener;
    }

    public IMentionedInputListener getMentionedInputListener() {
        return mentionedInputListener;
    }
}
