/*
 * Records one income entry for a user: a tomato amount, a remark and a timeline value, each stored
 * as given with no checks.
 */
package com.misaren.tomatoaspect.data.user;

public class Income {

    private int id;
    private String remark;
    /**
     * timeline is a plain int, not a date object, so any conversion falls to the caller.
     */
    private int timeline;
    private int tomato;
    private int user_id;

    public void setId(int id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public int getTimeline() {
        return timeline;
    }

    public int getTomato() {
        return tomato;
    }

    public int getUser_id() {
        return user_id;
    }
}
