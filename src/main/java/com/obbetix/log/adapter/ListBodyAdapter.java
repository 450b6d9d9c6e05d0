/*
 * Binds body-measurement entries to a RecyclerView. Each Exercise of type "ADS" hides the card and
 * shows a native ad slot, and each of type "CONTENT" shows the card and hides the ad. A card shows
 * the title, the measure unit, the current value and the change from the previous value, with an
 * arrow and a color. Its buttons and popup menu pass the entry and its current adapter position to
 * BodyListFragment. onItemMove reorders mListData in place with adjacent swaps and then reports
 * the move. A single AdRequest is built in the constructor and reused for every ad load.
 */
package com.obbetix.log.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.obbetix.log.MeasureUnits;
import com.obbetix.log.R;
import com.obbetix.log.app.AppController;
import com.obbetix.log.model.Exercise;
import com.obbetix.log.ui.BodyListFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListBodyAdapter extends RecyclerView.Adapter<ListBodyAdapter.MyViewHolder> {

	/**
	 * mListData holds the caller's list by reference, so onItemMove reorders that same list.
	 */
	List<Exercise> mListData, mItemsCopy;
	private Context context;
	private BodyListFragment fragment;
	private AdRequest request;

	public ListBodyAdapter(Context context, List<Exercise> mList, BodyListFragment fragment) {
		this.context = context;
		this.mListData = mList;
		this.mItemsCopy = new ArrayList<>();
		this.fragment = fragment;
		// Built once here and reused by every loadAd call made while binding.
		this.request = new AdRequest.Builder()
				.addTestDevice("3A2A3C28CE1F64C688FC9DFE566A5767")
				.addTestDevice("3A2A3C28CE1F64C688FC9DFE566A5767")
				.build();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_body, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
		// A new formatter is created for each bind, in the default locale, with exactly two
		// fraction digits; in a locale that uses a dot, 72.5 becomes "72.50".
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(2);

		final Exercise itemBody = mListData.get(position);

		// getType must not be null. A type other than "ADS" or "CONTENT" changes neither
		// visibility, so the row keeps what its recycled view last had.
		if (itemBody.getType().equals("ADS")) {
			myViewHolder.cardView.setVisibility(View.GONE);
			myViewHolder.adView.setVisibility(NativeExpressAdView.VISIBLE);

			// show ads if not paid
			if (!AppController.getInstance().isPremium()) {
				myViewHolder.adView.loadAd(request);
			} else {
				// Paid premium hides the ad, and free premium still loads it. A premium user with
				// neither flag keeps a visible ad view, but no load is made for it in this bind.
				if (AppController.getInstance().hasPaidPremium()) {
					myViewHolder.adView.setVisibility(View.GONE);
				} else
				if (AppController.getInstance().hasFreePremium()) {
					myViewHolder.adView.loadAd(request);
				}
			}

		} else
		if (itemBody.getType().equals("CONTENT")) {
			myViewHolder.cardView.setVisibility(View.VISIBLE);
			myViewHolder.adView.setVisibility(View.GONE);
		}


		// Title and unit are set for ad rows too, even though the card that holds them is hidden.
		myViewHolder.textTitle.setText(itemBody.getTitle());
		myViewHolder.textMeasure.setText("(" + MeasureUnits.getMeasureUnit(context, itemBody.getMeasureType()) + ")");
		ArrayList<Float> values = itemBody.getValues();


		// If an ad fails to load, the ad view is hidden as well, and that ADS row then shows
		// neither the card nor an ad.
		myViewHolder.adView.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.d("myLogs", "Failed to load: " + errorCode);
				myViewHolder.adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});

		// values
		if (!values.isEmpty()) {
			// With only one value there is no earlier value to compare, so the change is shown as
			// a gray "0" with no arrow. Lists with more than two values match neither branch, so
			// these views are not set in this bind.
			if (values.size() == 1) {
				myViewHolder.textCurrentValue.setText(format.format(values.get(0)));
				myViewHolder.textProgressValue.setText("0");
				myViewHolder.textProgressValue.setTextColor(Color.parseColor("#808080")); // gray
				myViewHolder.imageViewProgress.setImageDrawable(null);
			} else
			if (values.size() == 2) {
				myViewHolder.textCurrentValue.setText(format.format(values.get(0)));
				// Index 0 is read as the current value and index 1 as the previous one. For [80,
				// 82.5] the change is -2.5, which shows a red down arrow and "-2.50".
				float progress = values.get(0) - values.get(1); // progress = current - last

				if (progress > 0) {
					myViewHolder.imageViewProgress.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_upward_black_24dp));
					myViewHolder.imageViewProgress.setColorFilter(Color.parseColor("#008B1C"));
					myViewHolder.textProgressValue.setTextColor(Color.parseColor("#008B1C"));
					if (progress >= 100)
						myViewHolder.textProgressValue.setText(format.format(progress));
					else
						myViewHolder.textProgressValue.setText(format.format(progress));


				} else
				if (progress < 0) {
					myViewHolder.imageViewProgress.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_downward_black_24dp));
					myViewHolder.imageViewProgress.setColorFilter(Color.parseColor("#F30000"));
					myViewHolder.textProgressValue.setTextColor(Color.parseColor("#F30000"));
					if (progress <= -100)
						myViewHolder.textProgressValue.setText(format.format(progress));
					else
						myViewHolder.textProgressValue.setText(format.format(progress));

				} else
				if (progress == 0) {
					myViewHolder.imageViewProgress.setImageDrawable(null);
					myViewHolder.textProgressValue.setTextColor(Color.parseColor("#808080")); // gray
					myViewHolder.textProgressValue.setText("0");
				}
			}
		} else { // no data
			myViewHolder.imageViewProgress.setImageDrawable(null);
			myViewHolder.textCurrentValue.setText("0");
			myViewHolder.textProgressValue.setText("0");
			myViewHolder.textProgressValue.setTextColor(Color.parseColor("#808080")); // gray
		}

		myViewHolder.btnGraphic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The position is read when the click happens rather than captured at bind time,
				// so it reflects moves made since the bind. RecyclerView returns NO_POSITION (-1)
				// while the item's removal is still pending.
				fragment.openBodyHistoryWithAd(itemBody, myViewHolder.getAdapterPosition());
			}
		});

		myViewHolder.btnHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				fragment.openBodyHistory(itemBody, myViewHolder.getAdapterPosition());
			}
		});

		myViewHolder.linMainArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				fragment.openBodyHistory(itemBody, myViewHolder.getAdapterPosition());
			}
		});

		myViewHolder.imageBtnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PopupMenu popup = new PopupMenu(context, view);

				try {
					// Uses reflection to find PopupMenu's private mPopup helper and call
					// setForceShowIcon(true) on it, so menu items show their icons. Any failure on
					// this path is caught and printed, and the menu then opens without icons.
					Field[] fields = popup.getClass().getDeclaredFields();
					for (Field field : fields) {
						if ("mPopup".equals(field.getName())) {
							field.setAccessible(true);
							Object menuPopupHelper = field.get(popup);
							Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
							Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
							setForceIcons.invoke(menuPopupHelper, true);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				popup.getMenuInflater().inflate(R.menu.actions_body, popup.getMenu());
				popup.show();


				//registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						// Each handled menu id returns true to mark the click as consumed; an
						// unknown id returns false.
						switch (item.getItemId()) {
							case R.id.itemAdd:
								fragment.openEditBody(itemBody, myViewHolder.getAdapterPosition());
								return true;
							case R.id.itemRename:
								fragment.showRenameDialog(itemBody, myViewHolder.getAdapterPosition());
								return true;
							case R.id.itemDelete:
								fragment.showDeleteDialog(itemBody, myViewHolder.getAdapterPosition());
								return true;
							default:
								return false;
						}
					}
				});
			}
		});
	}

	private void showMenu() {
	}

	/**
	 * Moving from 1 to 3 swaps the pairs (1,2) and (2,3), so the item at 1 ends at 3 and the two
	 * items between shift up by one. When the positions are equal, no swap runs but
	 * notifyItemMoved is still called. The method always returns true.
	 */
	public boolean onItemMove(int fromPosition, int toPosition) {
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(mListData, i, i + 1);
			}
		} else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(mListData, i, i - 1);
			}
		}
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty rather than throwing.
		return (null == mListData ? 0 : mListData.size());
	}

	/**
	 * item_body holds both the card and the ad view, and onBindViewHolder shows one or the other
	 * depending on the entry type.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {

		LinearLayout linMainArea;
		ImageView imageViewProgress;
		TextView textTitle, textMeasure, textCurrentValue, textProgressValue;
		Button btnGraphic, btnHistory;
		ImageButton imageBtnMore;
		CardView cardView;
		NativeExpressAdView adView;

		public MyViewHolder(View view) {
			super(view);

			textTitle = (TextView) view.findViewById(R.id.textTitle);
			textCurrentValue = (TextView) view.findViewById(R.id.textCurrentValue);
			textProgressValue = (TextView) view.findViewById(R.id.textProgressValue);
			textMeasure = (TextView) view.findViewById(R.id.textMeasure);
			imageViewProgress = (ImageView) view.findViewById(R.id.imageViewProgress);
			linMainArea = (LinearLayout) view.findViewById(R.id.linMainArea);
			btnGraphic = (Button)view.findViewById(R.id.btnGraphic);
			btnHistory = (Button)view.findViewById(R.id.btnHistory);
			imageBtnMore = (ImageButton) view.findViewById(R.id.imageBtnMore);
			adView = (NativeExpressAdView)view.findViewById(R.id.adView);
			cardView = (CardView)view.findViewById(R.id.cardView);
		}

		public View getSwipableView() { // return primary view
			return cardView;
		}
	}
}
