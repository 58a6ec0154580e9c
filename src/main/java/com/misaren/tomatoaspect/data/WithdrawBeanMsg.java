/*
 * Detail row for one withdrawal record, built from the record's full set of values.
 */
package com.misaren.tomatoaspect.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 提现记录的详情行：WithdrawBean 的子项，带着同一条记录的各项
 */
public class WithdrawBeanMsg implements MultiItemEntity {

    /**
     * Distinct from WithdrawBean.TYPE so the adapter picks the detail layout.
     */
    public static final int TYPE = 1;

    private String check_time;
    private String re_user_name;
    private String from;

    /**
     * Of the values passed in, it keeps the review time, payee name and withdrawal route, the
     * three the detail row shows. check_time may be null, and the row then shows it as empty.
     */
    public WithdrawBeanMsg(String openid, String remark, int user_status, String check_time, int tomato,
                           String re_user_name, int user_id, String spbill_create_ip, int id, int check_admin_id,
                           int status, String create_time, String from) {
        this.check_time = check_time;
        this.re_user_name = re_user_name;
        this.from = from;
    }

    @Override
    public int getItemType() {
        return TYPE;
    }

    public String getCheck_time() {
        return check_time;
    }

    public String getRe_user_name() {
        return re_user_name;
    }

    public String getFrom() {
        return from;
    }
}
