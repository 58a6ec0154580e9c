/*
 * Message object carrying one int tomato value, set at construction and replaceable through
 * setTomato.
 */
package com.misaren.tomatoaspect.event;

public class UpdateTomatoEvent {
    public UpdateTomatoEvent(int tomato) {
        this.tomato = tomato;
    }

    private int tomato;

    public int getTomato() {
        return tomato;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }
}
