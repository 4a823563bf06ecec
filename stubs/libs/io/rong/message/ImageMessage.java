// Stand-in for the Rong Cloud IM SDK's ImageMessage: a picture message body. The chat list shows it as "[图片]";
// nothing here shows the picture, so the thumbnail and file it is given are not kept.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage();
    }

    @Override
    public String summary() {
        return "[图片]";
    }
}
