package com.misaren.tomatoaspect.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 提现记录的详情行：WithdrawBean 的子项，带着同一条记录的各项
 */
public class WithdrawBeanMsg implements MultiItemEntity {

    public static final int TYPE = 1;

    private String openid;
    private String remark;
    private int user_status;
    private String check_time;
    private int tomato;
    private String re_user_name;
    private int user_id;
    private String spbill_create_ip;
    private int id;
    private int check_admin_id;
    private int status;
    private String create_time;
    private String from;

    public WithdrawBeanMsg(String openid, String remark, int user_status, String check_time, int tomato,
                           String re_user_name, int user_id, String spbill_create_ip, int id, int check_admin_id,
                           int status, String create_time, String from) {
        this.openid = openid;
        this.remark = remark;
        this.user_status = user_status;
        this.check_time = check_time;
        this.tomato = tomato;
        this.re_user_name = re_user_name;
        this.user_id = user_id;
        this.spbill_create_ip = spbill_create_ip;
        this.id = id;
        this.check_admin_id = check_admin_id;
        this.status = status;
        this.create_time = create_time;
        this.from = from;
    }

    @Override
    public int getItemType() {
        return TYPE;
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
}
