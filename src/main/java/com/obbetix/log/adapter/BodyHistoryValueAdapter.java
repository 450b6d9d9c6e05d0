/*
 * Shows weight entries in a RecyclerView as a summary header at position 0 followed by one row per
 * entry. The header computes the average, the minimum and the maximum from the whole list, and
 * shows the dates of the minimum and maximum. Each row shows its entry's value, note, date and
 * unit label. Each row also has an overflow button whose popup menu hands rename and delete back
 * to the fragment, along with the row's current adapter position. Because of the header, adapter
 * position p maps to list index p - 1. An empty list produces no items at all, not even the
 * header.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.MeasureUnits;
import com.obbetix.log.model.WeightEntry;
import com.obbetix.log.ui.BodyHistoryFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BodyHistoryValueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private BodyHistoryFragment fragment;
    /**
     * The caller's list is held by reference, not copied, so any change to it must be followed by
     * a notify call on this adapter.
     */
    List<WeightEntry> mListData;
    /**
     * Passed to MeasureUnits.getMeasureUnit on every row bind to choose the unit label shown
     * beside each value.
     */
    private int mTypeMeasure;
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;
    public BodyHistoryValueAdapter(Context context, List<WeightEntry> mListData,
                                   BodyHistoryFragment fragment, int typeMeasure) {
        this.context = context;
        this.mListData = mListData;
        this.fragment = fragment;
        this.mTypeMeasure = typeMeasure;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // utilise um inflader par criar a View
        // Le um ficheiro de XML e até cria propriedades
        RecyclerView.ViewHolder vh;
        // getItemViewType only returns the two defined types, so the last branch just builds an
        // ordinary row as a fallback.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_body_statistic, parent, false);
            vh = new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_body_history, parent, false);
            vh = new MyViewHolder(v);
        } else {
            // Create layout for normal
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_body_history, parent, false);
            vh = new MyViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Log.d("myLogs", "position: " + position + " holder: " + holder);
        // сопоставляем данные нужным view

        NumberFormat nf = NumberFormat.getInstance();
        // Setting both limits to 2 always gives two decimals, for example 72.5 becomes "72.50".
        // The separator follows the default locale, while rows use Locale.US, so in a German
        // locale the header shows "72,50" and a row shows "72.50".
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        if(holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;

            // The header is only bound when the list is non-empty, because getItemCount returns 0
            // otherwise. That guarantee is what lets the index lookups below call get(0) safely.
            float average = calculateAverage(mListData);
            header.textValueAverage.setText(nf.format(average));

            int min_index = getMinIndex(mListData);
            float value = mListData.get(min_index).getWeight();
            String date = getDateMinMax(mListData.get(min_index).getTimestamp());
            header.textValueMinimum.setText(nf.format(value));
            header.textDateMinimum.setText(date);

            int max_index = getMaxIndex(mListData);
            value = mListData.get(max_index).getWeight();
            date = getDateMinMax(mListData.get(max_index).getTimestamp());
            header.textValueMaximum.setText(nf.format(value));
            header.textDateMaximum.setText(date);
        } else if (holder instanceof MyViewHolder){
            // Subtracting 1 skips the header. For example, adapter position 1 shows the first
            // entry, index 0.
            final WeightEntry bodyItem = mListData.get(position - 1);

            final MyViewHolder viewHolder = (MyViewHolder) holder;
            Log.d("myLogs", "New value: " + bodyItem.getWeight());
            // Locale.US forces a dot as the decimal separator whatever the device locale is.
            viewHolder.textValue.setText(String.format(Locale.US, "%.2f", bodyItem.getWeight()));
            viewHolder.textNote.setText(bodyItem.getLabel());
            viewHolder.textDate.setText(getDate(bodyItem.getTimestamp()));
            viewHolder.textMeasure.setText(MeasureUnits.getMeasureUnit(context, mTypeMeasure));

            // A new listener replaces the old one on every bind. It captures this bind's entry, so
            // a recycled row never acts on a previously shown entry.
            viewHolder.imageBtnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu popup = new PopupMenu(context, v);
                    try {
                        // Reflection finds PopupMenu's private mPopup helper and calls its
                        // setForceShowIcon(true) so menu items display their icons. Any failure,
                        // such as a missing field or method, is caught and printed, and the menu
                        // still opens, just without icons.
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

                    // Инфлейтим меню
                    popup.getMenuInflater().inflate(R.menu.actions_item_body, popup.getMenu());

                    popup.show();

                    // Setting the listener right after show() still works, because item clicks
                    // arrive later on the same UI thread.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Обрабатываем нажатия
                            boolean res = true;
                            switch (item.getItemId()) {
                                case R.id.itemRename:
                                    // getAdapterPosition is read at click time rather than taken
                                    // from the bind, so it stays correct after rows above are
                                    // inserted or removed. It still counts the header, so the list
                                    // index is one less.
                                    Log.d("myLogs", "Rename position1: " + viewHolder.getAdapterPosition());
                                    fragment.showEditNoteDialog(bodyItem, viewHolder.getAdapterPosition());
                                    break;
                                case R.id.itemDelete:
                                    fragment.showDeleteDialog(bodyItem, viewHolder.getAdapterPosition());
                                    break;
                                default:
                                    // Returning false for unknown items leaves them unconsumed for
                                    // other handlers.
                                    res = false;
                            }
                            return res;
                        }
                    });
                }
            });
        }
    }

    /**
     * Sums every weight and divides by the count, for example 70, 72 and 74 give 72. An empty list
     * returns 0 instead of dividing by zero.
     */
    private float calculateAverage(List <WeightEntry> weightEntries) {
        float sum = 0;
        if(!weightEntries.isEmpty()) {
            for (WeightEntry weightEntry : weightEntries) {
                sum += weightEntry.getWeight();
            }
            return sum / weightEntries.size();
        }
        return sum;
    }
    /**
     * Returns the first index holding the smallest weight. The strict comparison keeps the
     * earliest tie, for example [72, 70, 70] gives 1. The list must be non-empty, or get(0)
     * throws.
     */
    private int getMinIndex(List<WeightEntry> weightEntries) {
        float min = weightEntries.get(0).getWeight();
        float max = weightEntries.get(0).getWeight();
        int index = 0;
        for(int i=0; i<weightEntries.size(); i++){
            float value = weightEntries.get(i).getWeight();
            if(value < min) {
                min = value;
                index = i;
            }
            if(value > max) {
                max = value;
            }
        }
        return index;
    }
    /**
     * Returns the first index holding the largest weight, keeping the earliest tie, for example
     * [70, 74, 74] gives 1. Like getMinIndex, it needs a non-empty list.
     */
    private int getMaxIndex(List<WeightEntry> weightEntries) {
        float min = weightEntries.get(0).getWeight();
        float max = weightEntries.get(0).getWeight();
        int index = 0;
        for(int i=0; i<weightEntries.size(); i++){
            float value = weightEntries.get(i).getWeight();
            if(value < min) {
                min = value;
            }
            if(value > max) {
                max = value;
                index = i;
            }
        }
        return index;
    }

    private boolean isPositionHeader (int position) {
        return position == 0;
    }
    @Override
    public int getItemCount() {
        // Adds one slot for the header, so 3 entries give 4 items. An empty list gives 0, which
        // keeps the header from being bound with no data.
        return mListData.size() == 0 ? 0 : mListData.size() + 1;
    }
    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private String getDateMinMax(long timestamp) {
        // This placeholder is returned if creating or applying the formatter throws.
        String stringDate = "xx";
        try {
            // The timestamp is in milliseconds since the epoch. The output is a two-digit day, the
            // full month name and the year, with month names in the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            Date activityDate = new Date(timestamp);
            stringDate = formatter.format(activityDate);
        } catch (Exception err) { }
        return stringDate;
    }

    private String getDate(long timestamp) {
        String stringDate = "xx";
        try {
            // Row dates use an unpadded day and add the 24-hour time and a short weekday name
            // after a comma.
            SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy HH:mm, EEE", Locale.getDefault());
            Date activityDate = new Date(timestamp);
            stringDate = formatter.format(activityDate);
        } catch (Exception err) { }
        return stringDate;
    }

    // Класс view holder, который представляет собой каждый элемент в нашем recyclerview
    public class MyViewHolder extends RecyclerView.ViewHolder {
        // поле, которое представлет одну строку
        TextView textNote, textValue, textDate, textMeasure;
        CardView cardView;
        ImageButton imageBtnMore;
        public MyViewHolder(View itemView) {
            super(itemView);

            textNote = (TextView) itemView.findViewById(R.id.textNote);
            textValue = (TextView) itemView.findViewById(R.id.textValue);
            textDate = (TextView) itemView.findViewById(R.id.textDate);
            textMeasure = (TextView) itemView.findViewById(R.id.textMeasure);
            imageBtnMore = (ImageButton) itemView.findViewById(R.id.imageBtnMore);
            // findViewById returns null when the layout has no view with this id, and
            // getSwipableView then returns null.
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
        public View getSwipableView() {
            return cardView;
        }
    }
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textValueAverage;
        TextView textValueMinimum, textDateMinimum;
        TextView textValueMaximum, textDateMaximum;
        public HeaderViewHolder(View view) {
            super(view);

            // Binds the five header labels that onBindViewHolder fills with the average, minimum
            // and maximum values and their dates.
            textValueMaximum = (TextView) view.findViewById(R.id.textValueMaximum);
            textDateMaximum = (TextView) view.findViewById(R.id.textDateMaximum);
            textValueAverage = (TextView) view.findViewById(R.id.textValueAverage);
            textValueMinimum = (TextView) view.findViewById(R.id.textValueMinimum);
            textDateMinimum = (TextView) view.findViewById(R.id.textDateMinimum);
        }
    }
}
