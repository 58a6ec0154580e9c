/*
 * One selectable amount: the amount is fixed at construction, while the selected flag can be
 * flipped later through setSelect.
 */
package com.misaren.tomatoaspect.data.user;

/**
 * 一个可选的提现金额（元），以及是否选中
 */
public class Money {

    private int money;
    private boolean select;

    public Money(int money, boolean select) {
        this.money = money;
        this.select = select;
    }

    public int getMoney() {
        return money;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
