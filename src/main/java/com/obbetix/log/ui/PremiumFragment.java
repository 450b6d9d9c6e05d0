package com.obbetix.log.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbetix.log.R;
import com.obbetix.log.app.AppController;
import com.obbetix.log.sync.ApiException;

/**
 * Premium screen (MainActivity position 7): what premium opens and a button to buy it. The buy
 * button is hidden once premium is on; a failed purchase shows the billing error's message.
 */
public class PremiumFragment extends Fragment {
    private static final int REQUEST_BUY = 1001;

    private Button buyButton;
    private TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_premium, container, false);

        messageView = (TextView) rootView.findViewById(R.id.textPremiumMessage);
        buyButton = (Button) rootView.findViewById(R.id.btnBuyPremium);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppController.getInstance().getBillingHelper().buyPremium(PremiumFragment.this, REQUEST_BUY);
                } catch (ApiException e) {
                    messageView.setText(e.getMessage());
                }
            }
        });

        showState();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BUY) {
            // The store has finished: the owned purchases are read again.
            AppController.getInstance().getBillingHelper().receivedBroadcast();
            showState();
        }
    }

    private void showState() {
        if (AppController.getInstance().isPremium()) {
            buyButton.setVisibility(View.GONE);
            messageView.setText(R.string.premium_on);
        }
    }
}
