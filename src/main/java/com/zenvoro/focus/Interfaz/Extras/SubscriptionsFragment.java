/*
 * Lists three Play Billing subscription SKUs as pages of a ViewPager and starts the purchase flow
 * for the page on screen. onCreateView wires the subscribe button and calls setUpBillingClient.
 * Once the client connects with OK, it queries the three SKU ids, and a successful result goes to
 * initSubscriptionsAdapter. That method builds one Subscription model per SKU, sets the pager, and
 * adds a page listener that blends background colors and sets the button text by comparing the
 * page's SKU with the stored premium state. Purchase results go to MainActivity, which is set as
 * the billing listener. As an Observer, update takes the active SKU from the PremiumObservable and
 * redraws the pages.
 */
package com.zenvoro.focus.Interfaz.Extras;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenvoro.focus.Adapters.SubscriptionsViewPageAdapter;
import com.zenvoro.focus.Elementos.PremiumObservable;
import com.zenvoro.focus.Elementos.Subscription;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.Preferences.PreferencesUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class SubscriptionsFragment extends Fragment implements Observer{

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays null until the SKU query succeeds, and the subscribe button does nothing until then.
     */
    List<SkuDetails> skuDetailsList;
    private BillingClient mBillingClient;
    private PreferencesUtil mPref;
    private ViewPager subscriptionViewPager;
    private Button mSubscribeBtn;
    private SubscriptionsViewPageAdapter mSubscriptionsAdapter;
    private PremiumObservable mPremiumObservable;
    private Context mContext;
    String activeSku = "";
    /**
     * Blends two ARGB colors by a fraction, used for the background while paging.
     */
    ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only the first attached context is kept, as its application context.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

    }

    @SuppressWarnings("unused")
    public static SubscriptionsFragment newInstance() {
        return new SubscriptionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscriptions, null);

        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setTitle(R.string.suscripci_n);

        mPref = new PreferencesUtil(getActivity());
        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mSubscribera = mDatabase.getReference("Subscribers");
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        subscriptionViewPager = view.findViewById(R.id.subscriptionViewPager);
        mSubscribeBtn = view.findViewById(R.id.subscribeButton);

        mSubscribeBtn.setOnClickListener(v -> {
            // Taps before the SKU details have loaded, or when none were returned, are ignored.
            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                // A signed-in user is required here; with none, requireNonNull throws.
                String mUid = Objects.requireNonNull(mAuth.getCurrentUser()).getUid();
                // The chosen plan's title is written under Subscribers/<uid> before the purchase
                // flow opens.
                mSubscribera.child(mUid).setValue(skuDetailsList.get(subscriptionViewPager.getCurrentItem()).getTitle());
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(subscriptionViewPager.getCurrentItem()))
                        .build();
                // The pager index selects the SKU because the models were built in the same order
                // as skuDetailsList.
                BillingResult responseCode = mBillingClient.launchBillingFlow(getActivity(), billingFlowParams);
                Log.d("ResponseCode", "" + responseCode.getResponseCode());
            }
        });

        setUpBillingClient();

        return view;
    }

    private void setUpBillingClient() {
        // The host must be MainActivity, which receives the purchase updates from this client.
        mBillingClient = BillingClient.newBuilder(requireActivity()).enablePendingPurchases().setListener((MainActivity) getActivity()).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // On any non-OK setup result, no query runs and the response code is shown in a
                // toast.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready, query the subscription details.
                    List<String> skuList = new ArrayList<>();
                    // These ids are the subscription products whose details are requested; the
                    // query result decides which of them appear.
                    skuList.add("monthly_subscription");
                    skuList.add("semester_subscription");
                    skuList.add("yearly_subscription");

                    SkuDetailsParams.Builder params = SkuDetailsParams
                            .newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();

                    mBillingClient.querySkuDetailsAsync(params.build(),
                            (billingResult1, skuDetailsList) -> {
                                // Process the result.
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    // Pages are built only for an OK response with a non-null
                                    // list.
                                    initSubscriptionsAdapter(skuDetailsList);
                                }
                            });
                }  else {
                    Log.d("Error", billingResult.getDebugMessage() + billingResult.getResponseCode());
                    Toast.makeText(getActivity(), "Error: " + billingResult.getResponseCode(), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    private void initSubscriptionsAdapter(List<SkuDetails> skuDetailsList) {
        this.skuDetailsList = skuDetailsList;
        // One color per tier, indexed by page position 0 to 2.
        final Integer[] colors_temp = {
                ContextCompat.getColor(((MainActivity) requireActivity()), R.color.colorPrimaryBlue),
                ContextCompat.getColor(((MainActivity) requireActivity()), R.color.MALP),
                ContextCompat.getColor(((MainActivity) requireActivity()), R.color.racha_maestra)
        };

        Log.d("Premium", mBillingClient.toString());

        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.voto_funciones));
        list.add(getString(R.string.widget));
        list.add(getString(R.string.graficos));
        list.add(getString(R.string.notificaciones));

        List<Subscription> models = new ArrayList<>();

        mPremiumObservable = ((MainActivity) requireActivity()).premiumObservable;

        // The tier a SKU gets depends only on its index in the returned list: index 0 is
        // Apprentice, 1 Journeyman and 2 Master. Any further SKU gets an empty Subscription.
        for (int i = 0; i < skuDetailsList.size(); i++) {
            SkuDetails mSkuDetails = skuDetailsList.get(i);
            Subscription subscription;
            if (i == 0) {
                subscription = new Subscription(
                        mPremiumObservable,
                        R.drawable.student_100_white,
                        "Apprentice",
                        list,
                        mSkuDetails.getPrice(),
                        getString(R.string.mensual),
                        colors_temp[i],
                        mSkuDetails.getSku()
                );
            } else if (i == 1) {
                subscription = new Subscription(
                        mPremiumObservable,
                        R.drawable.experience_skill_100,
                        "Journeyman",
                        list,
                        mSkuDetails.getPrice(),
                        getString(R.string.semestral),
                        colors_temp[i],
                        mSkuDetails.getSku()
                );
            } else if (i == 2) {
                subscription = new Subscription(
                        mPremiumObservable,
                        R.drawable.floating_guru_100,
                        "Master",
                        list,
                        mSkuDetails.getPrice(),
                        getString(R.string.anual),
                        colors_temp[i],
                        mSkuDetails.getSku()
                );
            } else {
                subscription = new Subscription();
            }
            models.add(subscription);
        }

        // Sets the button for the first page, since onPageSelected does not fire for the starting
        // page; this needs at least one model.
        if (models.get(0).getSku().equals(mPref.getPremiumState())) {
            mSubscribeBtn.setText(R.string.subscribed);
        } else {
            mSubscribeBtn.setText(getString(R.string.suscribirse));
        }

        mSubscriptionsAdapter = new SubscriptionsViewPageAdapter(getActivity(), models);
        subscriptionViewPager.setAdapter(mSubscriptionsAdapter);
        // 130 px of side padding leaves the edges of the neighbouring pages visible.
        subscriptionViewPager.setPadding(130, 0, 130, 0);

        subscriptionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

             @Override
             public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                 // Between two pages, the background blends from the current page's color to the
                 // next by positionOffset; for example, halfway from page 0 to page 1 gives the
                 // midpoint of the first two colors. On the last page the last color is used.
                 if (position < (mSubscriptionsAdapter.getCount() -1) && position < (colors_temp.length - 1)) {

                     subscriptionViewPager.setBackgroundColor(

                             (Integer) argbEvaluator.evaluate(
                                     positionOffset,
                                     colors_temp[position],
                                     colors_temp[position + 1]
                             )
                     );

                     // The button takes the current page's solid color, and only in this branch,
                     // so on the last page it keeps the color it had before.
                     mSubscribeBtn.setBackgroundColor(colors_temp[position]);

                 }

                 else {

                     subscriptionViewPager.setBackgroundColor(colors_temp[colors_temp.length - 1]);

                 }

             }

             @Override
             public void onPageSelected(int position) {

                 // The button reads "subscribed" only for the page whose SKU equals the stored
                 // premium state.
                 if (models.get(position).getSku().equals(mPref.getPremiumState())) {
                     mSubscribeBtn.setText(R.string.subscribed);
                 } else {
                     mSubscribeBtn.setText(getString(R.string.suscribirse));
                 }
             }

             @Override
             public void onPageScrollStateChanged(int state) {
                 // Empty
             }
         });

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            requireActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Called by the PremiumObservable this fragment observes; it needs mSubscriptionsAdapter
        // to have been set by initSubscriptionsAdapter.
        mPremiumObservable = (PremiumObservable) observable;
        System.out.println("The current activeSku is " + mPremiumObservable.getActiveSku());
        activeSku = mPremiumObservable.getActiveSku();
        mSubscriptionsAdapter.notifyDataSetChanged();
    }

    public interface OnFragmentInteractionListener {
    }
}
