package com.misaren.tomatoaspect.event;

/**
 * A new avatar path and/or nickname; either may be null.
 */
public class UpdateAvatarEvent {

    private String path;
    private String name;

    public UpdateAvatarEvent(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
