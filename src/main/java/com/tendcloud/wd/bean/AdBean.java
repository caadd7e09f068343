package com.tendcloud.wd.bean;

/**
 * One ad's daily settings: the show limit (-1 no cap; -2 on a free ad, 3 a day) and whether it is
 * free, i.e. credited as a click instead of shown.
 */
public class AdBean {
    private int limit;
    private boolean free;

    public AdBean(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
