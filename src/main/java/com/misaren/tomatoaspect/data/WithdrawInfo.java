/*
 * Two integers, total and checkTotal, read through getters and set by no code here.
 */
package com.misaren.tomatoaspect.data;

public class WithdrawInfo {

    private int total;
    private int checkTotal;

    public int getTotal() {
        return total;
    }

    public int getCheckTotal() {
        return checkTotal;
    }
}
