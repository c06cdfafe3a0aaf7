// Stand-in for the Appnext ad SDK, which no registry serves. It shows no ads and uses no
// network: it keeps the app id it is given and whether its "more apps" bubble shows.
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext {

    private String appId;
    private boolean bubbleShown;

    public Appnext(Context context) {
    }

    public void setAppID(String appId) {
        this.appId = appId;
    }

    public void showBubble() {
        bubbleShown = true;
    }

    public void hideBubble() {
        bubbleShown = false;
    }
}
