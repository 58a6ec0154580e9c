/*
 * Wraps a single tomato count as an int with a getter and setter.
 */
package com.misaren.tomatoaspect.data.user;

public class TomatoAll {
    private int tomato;

    public int getTomato() {
        return tomato;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }
}
