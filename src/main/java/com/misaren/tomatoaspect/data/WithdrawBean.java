/*
 * Record fields are set by no method here except setFrom. The detail list starts empty and is
 * filled only through addSubItem. The adapter splices the list from getSubItems straight into its
 * rows and later removes it, so that list is the live one.
 */
package com.misaren.tomatoaspect.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条提现记录（列表的一行），其详情是子项 WithdrawBeanMsg
 */
public class WithdrawBean implements MultiItemEntity {

    /**
     * Must differ from WithdrawBeanMsg.TYPE, since the adapter maps each type to its own row
     * layout.
     */
    public static final int TYPE = 0;

    private String openid;
    private String remark;
    private int user_status;
    private String check_time;
    /**
     * Shown divided by 1000 as yuan, so 2500 reads 2.5元.
     */
    private int tomato;
    private String re_user_name;
    private int user_id;
    private String spbill_create_ip;
    private int id;
    private int check_admin_id;
    private int status;
    private String create_time;
    private String from;
    /**
     * transient keeps the detail rows out of the record's serialized form.
     */
    private transient List<WithdrawBeanMsg> mSubItems = new ArrayList<>();

    @Override
    public int getItemType() {
        return TYPE;
    }

    public void addSubItem(WithdrawBeanMsg subItem) {
        mSubItems.add(subItem);
    }

    public List<WithdrawBeanMsg> getSubItems() {
        return mSubItems;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRemark() {
        return remark;
    }

    public int getUser_status() {
        return user_status;
    }

    public String getCheck_time() {
        return check_time;
    }

    public int getTomato() {
        return tomato;
    }

    public String getRe_user_name() {
        return re_user_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getSpbill_create_ip() {
        return spbill_create_ip;
    }

    public int getId() {
        return id;
    }

    public int getCheck_admin_id() {
        return check_admin_id;
    }

    public int getStatus() {
        return status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
