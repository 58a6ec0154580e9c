/*
 * Holds a user's task counters (check-in, views, thumbs-up received and shares) plus a tomato
 * amount, all as ints with no logic.
 */
package com.misaren.tomatoaspect.data.user;

public class TaskInfo {

    /**
     * Each counter defaults to 0 until a setter assigns it; no field is range-checked, so negative
     * values pass through.
     */
    private int check_in;
    private int view_count;
    private int be_thumbs_up_count;
    private int share_count;
    private int tomato;

    public void setCheck_in(int check_in) {
        this.check_in = check_in;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public void setBe_thumbs_up_count(int be_thumbs_up_count) {
        this.be_thumbs_up_count = be_thumbs_up_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }

    public int getCheck_in() {
        return check_in;
    }

    public int getView_count() {
        return view_count;
    }

    public int getBe_thumbs_up_count() {
        return be_thumbs_up_count;
    }

    public int getShare_count() {
        return share_count;
    }

    public int getTomato() {
        return tomato;
    }
}
