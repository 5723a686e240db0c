/*
 * Shows each habit as a row with its name and five day checkboxes, where box CB1..CB5 stands for
 * the day key at the same index of an array from DateUtil. On bind, the saved checks for those
 * days set the boxes, the stored current streak picks the box tint, and listeners send each toggle
 * to setCheck. setCheck recounts the streak, total, best streak and strength, then queues them in
 * the shared childUpdates map under paths like "habitId/field". updateChildren sends the whole
 * batch under the user's "Habitos" node in one call, and the row click handlers call it before
 * opening another fragment.
 */
package com.zenvoro.focus.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditHabitos;
import com.zenvoro.focus.Interfaz.Extras.FragmentHabitoSingle;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class HabitosAdapter extends RecyclerView.Adapter<HabitosAdapter.HabitosViewHolder>{

    private List<Habitos> mHabitosList;
    /**
     * The five day keys in box order, replaced on every bind with a new array from DateUtil;
     * setCheck uses checkNumber 0–4 as an index into it.
     */
    private String[] mDays = new String[5];
    /**
     * Holds the five boxes of the row being bound or toggled, and setCheckColors tints whatever it
     * holds. Each holder constructor replaces it with a new list, so the adapter uses the one made
     * last.
     */
    private ArrayList<CheckBox> checkBoxes;
    private ArrayList<Habitos> habitosModified;
    private DatabaseReference habitosReference;
    private Context mContext;
    private final String HABITOS_SINGLE_TAG = "fragment_habito_single";
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;
    /**
     * Pending writes keyed by paths relative to habitosReference, such as "id/total". setCheck
     * reads a queued total back, so toggles in the same batch build on one another.
     */
    public Map<String, Object> childUpdates = new HashMap<>();



    public HabitosAdapter(Context context, List<Habitos> habitosList) {

        this.mContext = context;
        this.mHabitosList = habitosList;
    }



    @Override
    public HabitosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.habitos_list_row, parent, false);
        return new HabitosViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(HabitosViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Sends every queued path in one multi-path update, then clears the map. An empty map makes no
     * database call.
     */
    public void updateChildren(){

        if (!childUpdates.isEmpty()) {
            habitosReference.updateChildren(childUpdates);
            childUpdates.clear();
        }
    }

    @Override
    public void onBindViewHolder(final HabitosViewHolder habitosViewHolder, int position) {

        setAnimation(habitosViewHolder.itemView, position);
        Habitos habitos = mHabitosList.get(position);
        habitosViewHolder.nombre.setText(habitos.getNombre());
        // Stops this holder from being reused for another position, so the check states and
        // listeners set below stay with this habit's row.
        habitosViewHolder.setIsRecyclable(false);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {

            FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
            String userId = user.getUid();
            // Points at Habitos/<uid>, the base that every childUpdates key is relative to.
            habitosReference = mDatabase.getReference("Habitos").child(userId);

            DateUtil dateUtil = new DateUtil(mContext);
            mDays = dateUtil.getPreviousFiveDaysInMillis();

            // A habit with no checks map stops here. Its boxes are left as inflated and get no
            // listeners, so toggling them queues nothing.
            if (habitos.getChecks() == null){
                return;
            }

            // Only lookups happen on this copy. A day with no stored key leaves its box in its
            // current state.
            final TreeMap<String, Boolean> checks = new TreeMap<>(habitos.getChecks());


            // Se marcan los checks con los valores guardados de cada día.
            if (checks.get(mDays[0]) != null) {
                habitosViewHolder.CB1.setChecked(checks.get(mDays[0]));
            }
            if (checks.get(mDays[1]) != null) {
                habitosViewHolder.CB2.setChecked(checks.get(mDays[1]));
            }
            if (checks.get(mDays[2]) != null) {
                habitosViewHolder.CB3.setChecked(checks.get(mDays[2]));
            }
            if (checks.get(mDays[3]) != null) {
                habitosViewHolder.CB4.setChecked(checks.get(mDays[3]));
            }
            if (checks.get(mDays[4]) != null) {
                habitosViewHolder.CB5.setChecked(checks.get(mDays[4]));
            }


            // Refills the shared list with this row's boxes so the tint below applies to them.
            checkBoxes.clear();
            checkBoxes.add(habitosViewHolder.CB1);
            checkBoxes.add(habitosViewHolder.CB2);
            checkBoxes.add(habitosViewHolder.CB3);
            checkBoxes.add(habitosViewHolder.CB4);
            checkBoxes.add(habitosViewHolder.CB5);


            // Tints by the stored streak. setCheck later recolors using its own recount.
            setCheckColors(habitos.getRachaActual());


            // Listeners are attached only after the stored states are restored above, so those
            // setChecked calls do not reach setCheck and queue writes. Each index passed matches
            // the box's position in mDays.
            habitosViewHolder.CB1.setOnCheckedChangeListener((compoundButton, isChecked) -> setCheck(habitos, 0, isChecked, habitosViewHolder) );

            habitosViewHolder.CB2.setOnCheckedChangeListener((compoundButton, isChecked) -> setCheck(habitos, 1, isChecked, habitosViewHolder));

            habitosViewHolder.CB3.setOnCheckedChangeListener((compoundButton, isChecked) -> setCheck(habitos, 2, isChecked, habitosViewHolder));

            habitosViewHolder.CB4.setOnCheckedChangeListener((compoundButton, isChecked) -> setCheck(habitos, 3, isChecked, habitosViewHolder));

            habitosViewHolder.CB5.setOnCheckedChangeListener((compoundButton, isChecked) -> setCheck(habitos, 4, isChecked, habitosViewHolder));

        }
    }

    /**
     * Recounts the streak, total and strength after box checkNumber (0–4) changes to isChecked,
     * then queues the results. Nothing is written until updateChildren.
     */
    private void setCheck(Habitos habito, int checkNumber, boolean isChecked, HabitosViewHolder habitosViewHolder){
        // All steps below run on the main thread inside the box's listener, so the toggled box
        // already shows isChecked when the boxes are read.
        int racha = 0;
        int acumulado;
        // Rebuilt from this holder, because the shared list may still hold another row's boxes.
        checkBoxes.clear();

                checkBoxes.add(habitosViewHolder.CB1);
                checkBoxes.add(habitosViewHolder.CB2);
                checkBoxes.add(habitosViewHolder.CB3);
                checkBoxes.add(habitosViewHolder.CB4);
                checkBoxes.add(habitosViewHolder.CB5);

                // Counts checked boxes from CB1 until the first unchecked one. For example, CB1
                // and CB2 checked with CB3 unchecked gives racha 2, and older days are not looked
                // at.
                boolean enRacha = true;
                for(CheckBox checkBox : checkBoxes){
                    if (checkBox.isChecked()){
                        racha += 1;
                    } else {
                        enRacha = false;
                        break;
                    }
                }
                // Stored days older than the five on screen can extend the streak only when all
                // five boxes are checked.
                if(enRacha){

                    // Keys are walked newest first. The first five entries are skipped as the
                    // on-screen days, then each true adds one until the first false. Five checked
                    // boxes followed by older true, true, false give racha 7. Key order is string
                    // order, which matches time order only while all keys have the same number of
                    // digits. The box just changed is put into the copy, as its day may have no
                    // stored key yet.
                    final TreeMap<String, Boolean> checks = new TreeMap<>(habito.getChecks());
                    checks.put(mDays[checkNumber], isChecked);
                    int i = 0;
                    Set reverse = checks.descendingMap().entrySet();
                    for(Object o : reverse){
                        Map.Entry entry = (Map.Entry) o;
                        if(i<5){
                            i++;
                            continue;
                        } else {
                            if(!(boolean) entry.getValue()){
                                break;
                            } else{
                                racha += 1;
                            }
                        }
                    }
                }

                // Recolors this row straight away from the recount, before anything is saved.
                setCheckColors(racha);


                // habito's own total is not changed here, so a total already queued in this batch
                // takes priority. For example, with a stored total of 10, a first check queues 11
                // and a second check reads 11 and queues 12.
                int total = habito.getTotal();


                if (childUpdates.get(habito.getHabitosId() + "/total") != null){

                    total = (int) childUpdates.get(habito.getHabitosId() + "/total");
                }


                // Unchecking subtracts one and clamps at zero: a total of 0 becomes -1, which is
                // stored as 0.
                if (isChecked){
                    acumulado = total + 1;
                }else {
                    total -= 1;
                    if (total >= 0) {
                        acumulado = total;
                    }else{
                        acumulado = 0;
                    }
                }


                // The toggle is recorded on the habit object before its strength is computed. The
                // row click later passes this same object to FragmentHabitoSingle.
                habito.setCheck(mDays[checkNumber], isChecked);

                float fuerza = habito.calculateHabitStrengthFromChecks();

                // Si la racha actual iguala o supera la mejor racha, se actualiza. Below it, a
                // best queued earlier in this batch is dropped, so the stored best stays.
                if(racha >= habito.getMejorRacha()) {
                    childUpdates.put(habito.getHabitosId() + "/mejorRacha", racha);
                } else {
                    childUpdates.remove(habito.getHabitosId() + "/mejorRacha");
                }

                // Each field is queued separately, so a later toggle of the same habit overwrites
                // these entries instead of adding new ones.
                childUpdates.put(habito.getHabitosId() + "/total", acumulado);
                childUpdates.put(habito.getHabitosId() + "/fuerzaHabito", fuerza);
                childUpdates.put(habito.getHabitosId() + "/checks/" + mDays[checkNumber], isChecked);
                childUpdates.put(habito.getHabitosId() + "/rachaActual", racha);
    }
    /**
     * Picks one tint for all boxes in checkBoxes from the streak length: 0–7 colorPrimaryDark,
     * 8–14 racha_corta, 15–30 racha_media, 31–66 racha_larga, above 66 racha_maestra. For example,
     * racha 20 gives racha_media.
     */
    private void setCheckColors(final int racha){
        if (racha <= 7) {
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setButtonTintList(AppCompatResources.getColorStateList(mContext, R.color.colorPrimaryDark));
            }
        } else if (racha <= 14) {
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setButtonTintList(AppCompatResources.getColorStateList(mContext, R.color.racha_corta));
            }

        } else if (racha <= 30) {
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setButtonTintList(AppCompatResources.getColorStateList(mContext, R.color.racha_media));
            }

        } else if (racha <= 66) {
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setButtonTintList(AppCompatResources.getColorStateList(mContext, R.color.racha_larga));
            }

        } else {
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setButtonTintList(AppCompatResources.getColorStateList(mContext, R.color.racha_maestra));
            }
        }
    }

    /**
     * Because lastPosition only grows, scrolling down animates rows as they first appear, while
     * scrolling back up to rows already seen does not.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.item_animation_fall_down);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (mHabitosList != null) {
            return mHabitosList.size();
        }

        return 0;
    }



    /**
     * Finds the row's views and sets the card's click handlers. The constructor also creates new
     * adapter-wide checkBoxes and habitosModified lists.
     */
    class HabitosViewHolder extends RecyclerView.ViewHolder {
        TextView nombre;
        CardView habitosCardView;
        CheckBox CB1;
        CheckBox CB2;
        CheckBox CB3;
        CheckBox CB4;
        CheckBox CB5;


        HabitosViewHolder(View itemView) {
            super(itemView);

            nombre = itemView.findViewById(R.id.nombreHabito);
            habitosCardView = itemView.findViewById(R.id.habitos_card_view);
            CB1 = itemView.findViewById(R.id.CBdia1);
            CB2 = itemView.findViewById(R.id.CBdia2);
            CB3 = itemView.findViewById(R.id.CBdia3);
            CB4 = itemView.findViewById(R.id.CBdia4);
            CB5 = itemView.findViewById(R.id.CBdia5);
            checkBoxes = new ArrayList<>();
            habitosModified = new ArrayList<>();

            habitosCardView.setOnLongClickListener(view -> {
                // The position is read when the click happens, so it matches the row's current
                // place in the layout.
                int position = getLayoutPosition();
                // Writes any queued check changes before the user leaves this screen.
                updateChildren();

                Habitos habitos = mHabitosList.get(position);
                // The adapter must be built with an AppCompatActivity context, or this cast
                // throws.
                AppCompatActivity activity = (AppCompatActivity) mContext;
                FragmentEditHabitos fragmentEditHabitos = new FragmentEditHabitos();
                Bundle bundle = new Bundle();
                bundle.putString("HABITOS_ID", habitos.getHabitosId());
                fragmentEditHabitos.setArguments(bundle);
                // Hides the fragment tagged "fragment_inicio" and adds the edit screen on top of
                // it. requireNonNull throws if no fragment has that tag.
                activity.getSupportFragmentManager().beginTransaction()
                        .hide(Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_inicio")))
                        .add(R.id.fragment_container, fragmentEditHabitos)
                        .addToBackStack(null).commit();

                return true;
            });

            habitosCardView.setOnClickListener(view -> {
                int position = getLayoutPosition();
                updateChildren();

                Habitos habitos = mHabitosList.get(position);
                // Passes the habit object itself, with EDIT_HABITO true, and tags the new fragment
                // HABITOS_SINGLE_TAG so it can be found later.
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                FragmentHabitoSingle fragmentHabitoSingle = new FragmentHabitoSingle();
                Bundle bundle = new Bundle();
                bundle.putBoolean("EDIT_HABITO", true);
                bundle.putSerializable("HABITO", habitos);
                fragmentHabitoSingle.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down, R.anim.slide_in_up, R.anim.slide_out_down)
                        .hide(Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_inicio")))
                        .add(R.id.fragment_container, fragmentHabitoSingle, HABITOS_SINGLE_TAG)
                        .addToBackStack(null).commit();
            });


        }
    }
}
