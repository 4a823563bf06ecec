// Stand-in for the Rong Cloud IM SDK's Group: a chat group's id and name (its portrait is taken, not kept: nothing here shows it).
package io.rong.imlib.model;

import android.net.Uri;

public class Group {

    private final String id;
    private final String name;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
