/*
 * Holds the full profile of one user: identity and contact fields, third-party account ids, follow
 * and favorite counts, tomato amounts and flags for which accounts are bound. It is a plain bean
 * of private fields with getters and setters and no logic. Every value is whatever the caller or
 * parser set, and unset fields stay null, 0 or false.
 */
package com.misaren.tomatoaspect.data.user;

public class UserInfoDetail {

    /**
     * Stored as a plain String; the setter and getter pass the value through unchanged.
     */
    private String password;
    private String nickname;
    /**
     * tomato and total_tomato are separate fields and nothing here keeps them related, so updating
     * one leaves the other as it was.
     */
    private int tomato;
    private int id;
    private int follow_count;
    /**
     * wx_union_id and wx_open_id are independent strings; neither is derived from or checked
     * against the other.
     */
    private String wx_union_id;
    private String avatar;
    private String alipay_user_id;
    private int invite_user_id;
    private String share_id;
    /**
     * city_id is held apart from city_name, and the name is never looked up from the id here.
     */
    private int city_id;
    /**
     * Dates such as birthday and create_time are kept as strings, so any parsing or formatting
     * happens outside this class.
     */
    private String birthday;
    private String phone;
    private String wx_open_id;
    private String description;
    private String create_time;

    private String city_name;
    private int total_tomato;

    /**
     * The is_bind flags are stored apart from the matching phone, wx_open_id and alipay_user_id
     * values, so a flag's value does not depend on whether the id is set.
     */
    private boolean first_withdraw;
    private boolean phone_is_bind;
    private boolean wx_is_bind;
    private boolean ali_is_bind;
    private int favorite_count;
    /**
     * sex is a plain int code; no values or constants for it are defined here.
     */
    private int sex;

    public int getTotal_tomato() {
        return total_tomato;
    }

    public void setTotal_tomato(int total_tomato) {
        this.total_tomato = total_tomato;
    }

    /**
     * Boolean fields use is-prefixed getters, so a mapper that goes by bean naming sees them as
     * properties.
     */
    public boolean isFirst_withdraw() {
        return first_withdraw;
    }

    public void setFirst_withdraw(boolean first_withdraw) {
        this.first_withdraw = first_withdraw;
    }

    public boolean isPhone_is_bind() {
        return phone_is_bind;
    }

    public void setPhone_is_bind(boolean phone_is_bind) {
        this.phone_is_bind = phone_is_bind;
    }

    public boolean isWx_is_bind() {
        return wx_is_bind;
    }

    public void setWx_is_bind(boolean wx_is_bind) {
        this.wx_is_bind = wx_is_bind;
    }

    public boolean isAli_is_bind() {
        return ali_is_bind;
    }

    public void setAli_is_bind(boolean ali_is_bind) {
        this.ali_is_bind = ali_is_bind;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public void setWx_union_id(String wx_union_id) {
        this.wx_union_id = wx_union_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAlipay_user_id(String alipay_user_id) {
        this.alipay_user_id = alipay_user_id;
    }

    public void setInvite_user_id(int invite_user_id) {
        this.invite_user_id = invite_user_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWx_open_id(String wx_open_id) {
        this.wx_open_id = wx_open_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }

    public int getTomato() {
        return tomato;
    }

    public int getId() {
        return id;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public String getWx_union_id() {
        return wx_union_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAlipay_user_id() {
        return alipay_user_id;
    }

    public int getInvite_user_id() {
        return invite_user_id;
    }

    public String getShare_id() {
        return share_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getWx_open_id() {
        return wx_open_id;
    }

    public String getDescription() {
        return description;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public int getSex() {
        return sex;
    }
}
