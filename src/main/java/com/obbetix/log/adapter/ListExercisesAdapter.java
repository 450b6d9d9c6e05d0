/*
 * Binds a list of Workout exercises to cards, each showing the title, an image or a first-letter
 * badge, and an overflow button. RecyclerView calls onCreateViewHolder to inflate a card, and
 * MyViewHolder caches its child views. onBindViewHolder then fills those views for one position
 * and attaches fresh listeners. A card tap opens ExerciseDescriptionActivity with the Workout as
 * an extra. The overflow popup sends edit, delete, statistics and history requests back to the
 * owning ExercisesFragment, and its info item opens the description directly.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.obbetix.log.R;
import com.obbetix.log.ImageUtils;
import com.obbetix.log.model.Workout;
import com.obbetix.log.ui.ExerciseDescriptionActivity;
import com.obbetix.log.ui.ExercisesFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Binds Workout rows for the exercise list; getImageType() selects how the row's image is drawn and
 * whether a tap can open the description.
 */
public class ListExercisesAdapter extends RecyclerView.Adapter<ListExercisesAdapter.MyViewHolder> {

    /**
     * Source of strings, drawables and resource lookups, and the context that starts
     * ExerciseDescriptionActivity and shows toasts.
     */
    private Context context;
    /**
     * Read by position on each bind. The reference is kept as passed, so later changes the caller
     * makes to the list show after a notify call.
     */
    List<Workout> mListData;
    /**
     * Receives the edit, delete, statistics and history actions chosen in the popup menu.
     */
    private ExercisesFragment fragment;
    private AdRequest request;

    public ListExercisesAdapter(Context context, List<Workout> listData, ExercisesFragment fragment) {
        this.context = context;
        mListData = listData;
        this.fragment = fragment;

        // The ad request is assembled once, when the adapter is created, and kept in request
        // rather than rebuilt on each bind.
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.addTestDevice("3A1096903B8F0C94D7DC868830165AD0");
        requestBuilder.addTestDevice("3A1096903B8F0C94D7DC868830165AD0");
        request = requestBuilder.build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the card layout params from the RecyclerView
        // while leaving RecyclerView to add it.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_exercise, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Final so the listeners below act on the Workout bound now, even after this holder is
        // reused for another row.
        final Workout itemExercise = mListData.get(position);
        // Holders are recycled, so every visibility this card relies on is set again on each bind.
        holder.cardView.setVisibility(View.VISIBLE);
        holder.textTitle.setText(itemExercise.getTitle());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a row with no image (image type 0) and no description show a toast instead of
                // opening an empty description screen.
                if (itemExercise.getImageType() == 0 && TextUtils.isEmpty(itemExercise.getDescription())) {
                    Toast.makeText(context, context.getString(R.string.exercise_not_image_or_description), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, ExerciseDescriptionActivity.class);
                    intent.putExtra("exercise", itemExercise);
                    context.startActivity(intent);
                }
            }
        });

        // Type 0 builds a letter badge from the title's first character, upper-cased: a title of
        // "squat" gives "S". An empty title makes substring throw StringIndexOutOfBoundsException.
        if (itemExercise.getImageType() == 0) {
            holder.imageView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.linForNonImage.setVisibility(View.VISIBLE);
            holder.textForNonImage.setText(itemExercise.getTitle().substring(0, 1).toUpperCase());
        } else if (itemExercise.getImageType() == 1) {
            // getImageName() is a drawable resource name; an unknown name yields id 0 and
            // getDrawable then fails.
            int image = context.getResources().getIdentifier(itemExercise.getImageName(),
                    "drawable", context.getPackageName());
            Drawable drawable = ContextCompat.getDrawable(context, image);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(drawable);
            holder.linForNonImage.setVisibility(View.GONE);
        } else if (itemExercise.getImageType() == 2) {
            // Type 2 decodes the stored image bytes on every bind, on the UI thread that runs
            // onBindViewHolder.
            holder.linForNonImage.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            byte[] data = itemExercise.getImageBlob();
            holder.imageView.setImageBitmap(ImageUtils.decodeBitmap(data));
        } else {
            // Any type other than 0, 1 or 2 shows neither an image nor a letter badge.
            holder.imageView.setVisibility(View.GONE);
            holder.linForNonImage.setVisibility(View.GONE);
        }

        holder.imageBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                // PopupMenu does not show item icons by default. This code finds its private
                // mPopup helper by reflection and calls setForceShowIcon(true) on it. Any
                // exception is printed, and the menu then opens without icons.
                try {
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The menu is inflated after the icon setting, so the same popup carries both.
                popup.getMenuInflater().inflate(R.menu.actions_exercises_list, popup.getMenu());
                popup.show();

                // The info item is always shown for image type 1; other rows show it only when a
                // description exists.
                if (itemExercise.getImageType() != 1) {
                    if (TextUtils.isEmpty(itemExercise.getDescription())) {
                        popup.getMenu().findItem(R.id.itemInfo).setVisible(false);
                    } else {
                        popup.getMenu().findItem(R.id.itemInfo).setVisible(true);
                    }
                } else {
                    popup.getMenu().findItem(R.id.itemInfo).setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Handled ids return true to consume the click; any other id returns
                        // false.
                        switch (item.getItemId()) {
                            case R.id.itemEdit:
                                fragment.editExercise(itemExercise);
                                return true;

                            case R.id.itemDelete:
                                // getAdapterPosition gives the row's position at click time, not
                                // at bind time. It is RecyclerView.NO_POSITION if the row is no
                                // longer in the adapter.
                                fragment.confirmDeleteExercise(itemExercise, holder.getAdapterPosition());
                                return true;

                            case R.id.itemGraphic:
                                fragment.openExerciseStatistics(itemExercise);
                                return true;

                            case R.id.itemHistory:
                                fragment.openExerciseHistory(itemExercise);
                                return true;

                            case R.id.itemInfo:
                                Intent intent = new Intent(context, ExerciseDescriptionActivity.class);
                                intent.putExtra("exercise", itemExercise);
                                context.startActivity(intent);
                                return true;
                        }
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return mListData == null ? 0 : mListData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView textTitle, textForNonImage;
        ImageButton imageBtnMore;
        CircleImageView imageView;
        RelativeLayout linForNonImage;

        /**
         * Looks up each child once so binds avoid repeated findViewById calls. Any id missing from
         * item_exercise leaves its field null.
         */
        public MyViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            textTitle = view.findViewById(R.id.textTitle);
            imageBtnMore = view.findViewById(R.id.imageBtnMore);
            imageView = view.findViewById(R.id.imageView);
            linForNonImage = view.findViewById(R.id.linForNonImage);
            textForNonImage = view.findViewById(R.id.textForNonImage);
        }
    }
}
