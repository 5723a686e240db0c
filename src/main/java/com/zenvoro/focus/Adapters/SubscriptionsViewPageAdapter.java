/*
 * Supplies one page per subscription plan to a ViewPager. instantiateItem inflates a row layout
 * and fills in the title, price, period and four benefit lines. It picks an icon by comparing the
 * title with three fixed plan names, attaches the page to the container and returns the page view
 * itself as the key object. isViewFromObject compares by equality because that key is the view,
 * and destroyItem removes the same view. The page count follows the size of the list passed in,
 * which is held by reference.
 */
package com.zenvoro.focus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zenvoro.focus.Elementos.Subscription;
import com.zenvoro.focus.R;

import java.util.List;

public class SubscriptionsViewPageAdapter extends PagerAdapter {

    private final List<Subscription> mValues;
    private Context mContext;
    private LayoutInflater layoutInflater;

    /**
     * These titles are compared exactly and case-sensitively in instantiateItem to choose the plan
     * icon; a title matching none of them gets the app logo.
     */
    private String SUBSCRIPTION_MONTHLY = "Apprentice";
    private String SUBSCRIPTION_SEMESTER = "Journeyman";
    private String SUBSCRIPTION_YEARLY = "Master";

    public SubscriptionsViewPageAdapter(Context context, List<Subscription> items) {
        mValues = items;
        mContext = context;
    }


    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.fragment_subscriptions_row, container, false); //Aqui hago el binding
        View subscriptionsView = layoutInflater.inflate(R.layout.fragment_subscriptions, container, false); //Aqui hago el binding
        //Inicializar vistas
        TextView titleTV = view.findViewById(R.id.subscription_title);
        TextView priceTV = view.findViewById(R.id.subscription_price);
        TextView benefit1TV = view.findViewById(R.id.benefit1);
        TextView benefit2TV = view.findViewById(R.id.benefit2);
        TextView benefit3TV = view.findViewById(R.id.benefit3);
        TextView benefit4TV = view.findViewById(R.id.benefit4);
        TextView timeTV = view.findViewById(R.id.subscription_time);
        ImageView img = view.findViewById(R.id.subscriptionIV);
        Button button = subscriptionsView.findViewById(R.id.subscribeButton);


        Subscription sub = mValues.get(position);
        // For example a plan titled "Journeyman" gets experience_skill_100, while "journeyman"
        // falls through to logo_focus_seleccion because equals is case-sensitive.
        if (sub.getTitle().equals(SUBSCRIPTION_MONTHLY))
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.student_100_white));
        else if (sub.getTitle().equals(SUBSCRIPTION_SEMESTER))
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.experience_skill_100));
        else if (sub.getTitle().equals(SUBSCRIPTION_YEARLY))
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.floating_guru_100));
        else img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo_focus_seleccion));

        // The button label depends only on the plan's active flag.
        if (sub.isActive())
            button.setText(R.string.activada);
        else button.setText(R.string.suscribirse);

        titleTV.setText(sub.getTitle());
        priceTV.setText(sub.getPrice());
        timeTV.setText(sub.getTime());
        // Every plan must have at least four features: a shorter list throws
        // IndexOutOfBoundsException, and entries past the fourth are not shown.
        benefit1TV.setText(sub.getFeatures().get(0));
        benefit2TV.setText(sub.getFeatures().get(1));
        benefit3TV.setText(sub.getFeatures().get(2));
        benefit4TV.setText(sub.getFeatures().get(3));


        // The returned view is the key object that the pager later passes to isViewFromObject and
        // destroyItem.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
