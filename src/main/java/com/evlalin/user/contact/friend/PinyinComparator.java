/*
 * Orders FriendModel rows by their firstName index letter, and rows with the same letter compare
 * as equal.
 */
package com.evlalin.user.contact.friend;

import java.util.Comparator;

public class PinyinComparator implements Comparator<FriendModel> {

    // "@" sorts first, "#" sorts last, the rest by first letter
    @Override
    public int compare(FriendModel o1, FriendModel o2) {
        if (o1.getFirstName().equals(o2.getFirstName())) {
            return 0;
        } else if (o1.getFirstName().equals("@")
                || o2.getFirstName().equals("#")) {
            return -1;
        } else if (o1.getFirstName().equals("#")
                || o2.getFirstName().equals("@")) {
            return 1;
        } else {
            // Otherwise plain String order applies, so "B" comes before "M".
            return o1.getFirstName().compareTo(o2.getFirstName());
        }
    }
}
