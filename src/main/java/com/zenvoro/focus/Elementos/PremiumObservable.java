/*
 * Holds the active SKU and tells java.util.Observable observers each time a new one is set.
 */
package com.zenvoro.focus.Elementos;

import java.util.Observable;

public class PremiumObservable extends Observable {

    private String activeSku;
    private boolean isPremium = false;

    public PremiumObservable(String activeSku){
        this.activeSku = activeSku;
    }

    public void setActiveSku(String sku) {
        this.activeSku = sku;
        this.isPremium = true;
        // setChanged is needed because notifyObservers does nothing unless the object is marked
        // changed. isPremium becomes true for any sku passed, null included.
        setChanged();
        notifyObservers();
    }

    public String getActiveSku() {
        return this.activeSku;
    }

}
