package com.zenvoro.focus.Elementos;

import java.util.List;

/**
 * One page of the subscriptions pager. The icon and colour are chosen by the pager and the
 * fragment themselves, so they are not kept here.
 */
public class Subscription {
    private PremiumObservable premiumObservable;
    private String title;
    private List<String> features;
    private String price;
    private String time;
    private String sku;

    public Subscription() {
    }

    public Subscription(PremiumObservable premiumObservable, int icon, String title, List<String> features,
                        String price, String time, int color, String sku) {
        this.premiumObservable = premiumObservable;
        this.title = title;
        this.features = features;
        this.price = price;
        this.time = time;
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Active while the observable's active SKU is this page's SKU.
     */
    public boolean isActive() {
        return premiumObservable != null && sku != null && sku.equals(premiumObservable.getActiveSku());
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public List<String> getFeatures() {
        return features;
    }
}
