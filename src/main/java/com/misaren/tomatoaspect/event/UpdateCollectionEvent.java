/*
 * Message object carrying two flags, isFollow and isIncrease, which the constructor sets together.
 */
package com.misaren.tomatoaspect.event;

public class UpdateCollectionEvent {

    public boolean isIncrease() {
        return isIncrease;
    }

    public void setIncrease(boolean increase) {
        isIncrease = increase;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    private boolean isIncrease;

    private boolean isFollow;

    /**
     * The arguments come in the order isFollow then isIncrease, the reverse of the field
     * declarations, so swapping them in a call sets the wrong flag without any error.
     */
    public UpdateCollectionEvent(boolean isFollow,boolean isIncrease) {
        this.isIncrease = isIncrease;
        this.isFollow=isFollow;
    }
}
