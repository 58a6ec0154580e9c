/*
 * Read-only holder of a tomato integer and a list of Income entries.
 */
package com.misaren.tomatoaspect.data.user;

import java.util.List;

public class IncomeDate {

    private int tomato;
    private List<Income> data;

    public int getTomato() {
        return tomato;
    }

    public List<Income> getData() {
        return data;
    }
}
