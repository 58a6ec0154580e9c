/*
 * Holds one app-update record: whether the update is mandatory, its version name and code, a
 * description, a creation time, a package URL and an id, each read and written through plain
 * getters and setters.
 */
package com.misaren.tomatoaspect.data.app;

public class AppUpdate {

    private boolean must_update;

    private String version_name;

    private String description;

    private String create_time;

    private int version_code;

    private String apk_url;

    private int id;


    /**
     * Returns the same field as getMust_update; both accessors exist side by side.
     */
    public boolean isMust_update() {
        return must_update;
    }
    
    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setMust_update(boolean must_update) {
        this.must_update = must_update;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * When PostsRepository.getAppUpdate receives no data it builds a bare AppUpdate, so this is
     * false, version_code is 0 and every String field is null.
     */
    public boolean getMust_update() {
        return must_update;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getApk_url() {
        return apk_url;
    }

    public int getId() {
        return id;
    }
}
