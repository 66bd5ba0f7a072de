/*
 * Offers one shared Observable through getInstance, created eagerly. updateValue calls setChanged
 * first because java.util.Observable ignores notifyObservers unless the object is marked changed.
 */
package com.dranelio.truek.utils.network;

import java.util.Observable;

/**
 * The one place that holds the latest connectivity status code; its observers get each new value.
 */
public class ObservableNetwork extends Observable {

    private static final ObservableNetwork instance = new ObservableNetwork();

    public static ObservableNetwork getInstance() {
        return instance;
    }

    public void updateValue(int value) {
        setChanged();
        notifyObservers(value);
    }
}
