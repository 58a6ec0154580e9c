/*
 * Describes one invitation reward. user_id names the owner of the entry, and the be_invited_
 * fields give the invited user's id, avatar and nickname. tomato holds the amount. It is a plain
 * bean with getters and setters and no validation.
 */
package com.misaren.tomatoaspect.data.user;

public class InvitationBenefits {

    private int be_invited_user_id;
    private String be_invited_user_avatar;
    private int tomato;
    private int id;
    /**
     * Kept separate from be_invited_user_id, so one record names two users and neither id is
     * derived from the other.
     */
    private int user_id;
    private String be_invited_user_nickname;

    public void setBe_invited_user_id(int be_invited_user_id) {
        this.be_invited_user_id = be_invited_user_id;
    }

    public void setBe_invited_user_avatar(String be_invited_user_avatar) {
        this.be_invited_user_avatar = be_invited_user_avatar;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setBe_invited_user_nickname(String be_invited_user_nickname) {
        this.be_invited_user_nickname = be_invited_user_nickname;
    }

    public int getBe_invited_user_id() {
        return be_invited_user_id;
    }

    public String getBe_invited_user_avatar() {
        return be_invited_user_avatar;
    }

    public int getTomato() {
        return tomato;
    }

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getBe_invited_user_nickname() {
        return be_invited_user_nickname;
    }
}
