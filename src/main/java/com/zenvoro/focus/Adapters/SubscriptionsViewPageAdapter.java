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

/**
 * Pager adapter with one page per Subscription in mValues, so the page count always equals the
 * list size.
 */
public class SubscriptionsViewPageAdapter extends PagerAdapter {

    private final List<Subscription> mValues;
    private Context mContext;
    private LayoutInflater layoutInflater;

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
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page is keyed by its own View, because instantiateItem returns the inflated view as
        // the key.
        return view.equals(o);

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.fragment_subscriptions_row, container, false); //Aqui hago el binding
        View view2 = layoutInflater.inflate(R.layout.fragment_subscriptions, container, false); //Aqui hago el binding
        //Inicializar vistas
        TextView text1 = view.findViewById(R.id.subscription_title);
        TextView text2 = view.findViewById(R.id.subscription_price);
        TextView text3 = view.findViewById(R.id.benefit1);
        TextView text4 = view.findViewById(R.id.benefit2);
        TextView text5 = view.findViewById(R.id.benefit3);
        TextView text6 = view.findViewById(R.id.benefit4);
        TextView text7 = view.findViewById(R.id.subscription_time);
        ImageView img = view.findViewById(R.id.subscriptionIV);
        Button button = view2.findViewById(R.id.subscribeButton);


        Subscription sub = mValues.get(position);
        // The icon is chosen by an exact, case-sensitive title match against the three tier names;
        // any other title gets the default logo.
        if (sub.getTitle().equals(SUBSCRIPTION_MONTHLY))
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.student_100_white));
        else if (sub.getTitle().equals(SUBSCRIPTION_SEMESTER))
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.experience_skill_100));
        else if (sub.getTitle().equals(SUBSCRIPTION_YEARLY))
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.floating_guru_100));
        else img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.logo_focus_seleccion));

        if (sub.isActive())
            button.setText(R.string.activada);
        else button.setText(R.string.suscribirse);

        text1.setText(sub.getTitle());
        text2.setText(sub.getPrice());
        text7.setText(sub.getTime());
        // Each subscription must carry at least four features, or get() throws
        // IndexOutOfBoundsException; features past the fourth are not shown.
        text3.setText(sub.getFeatures().get(0));
        text4.setText(sub.getFeatures().get(1));
        text5.setText(sub.getFeatures().get(2));
        text6.setText(sub.getFeatures().get(3));


        // The page is added at index 0. The returned view is the key that isViewFromObject and
        // destroyItem receive back.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the View returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
