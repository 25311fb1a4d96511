/*
 * Keeps the last three distinct users, most recent first. Users are matched by system reference
 * key, ignoring case. addToHistory moves a matched entry to the front. updateHistory copies
 * purchase, user and subscription data into a matched entry without moving it. Both methods create
 * the list on first use and trim it to three.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<UserInfo> history;

    public LoginHistory() {

    }

    /**
     * Null input is ignored. For example, adding B to [A, B, C] gives [B, A, C]. Adding D to [A,
     * B, C] gives [D, A, B, C], which is trimmed to [D, A, B].
     */
    public void addToHistory(UserInfo userInfo) {

        if (userInfo != null) {

            if (history == null) {

                history = new ArrayList<UserInfo>();
            }

            int index = -1;
            for (int i = 0; i < history.size(); i++) {

                // The new user's key is the receiver of equalsIgnoreCase, so it must not be null.
                // A stored entry with a null key never matches.
                if (userInfo.getSystemRefKey().equalsIgnoreCase(history.get(i).getSystemRefKey())) {

                    index = i;
                    break;
                }
            }

            if (index > -1) {

                history.remove(index);
            }

            history.add(0, userInfo);

            // Keeps removing index 3 until the size is 3, which drops the oldest entries.
            while (history.size() > 3) {

                history.remove(3);
            }
        }
    }

    public ArrayList<UserInfo> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<UserInfo> history) {
        this.history = history;
    }

    /**
     * A match keeps its position and its stored object, so any field not copied here keeps its old
     * value. When there is no match, the user is inserted at the front.
     */
    public void updateHistory(UserInfo userInfo) {

        if (userInfo != null) {

            if (history == null) {

                history = new ArrayList<UserInfo>();
            }

            int index = -1;
            for (int i = 0; i < history.size(); i++) {

                if (userInfo.getSystemRefKey().equalsIgnoreCase(history.get(i).getSystemRefKey())) {

                    index = i;
                    break;
                }
            }

            if (index > -1) {

                history.get(index).setPurchaseDetails(userInfo.getPurchaseDetails());
                history.get(index).setUser(userInfo.getUser());
                // Turns the boolean into the 1 or 0 int form that setDeviceSubscribed takes.
                history.get(index).setDeviceSubscribed(userInfo.isDeviceSubscribed() ? 1 : 0);

            } else {

                history.add(0, userInfo);
            }

            while (history.size() > 3) {

                history.remove(3);
            }
        }
    }

}
