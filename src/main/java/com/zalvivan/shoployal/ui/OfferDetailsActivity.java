/*
 * Shows one offer's details and lets the user accept it, decline it or jump to its shop on the
 * map. onCreate reads the offer from the intent first, because showOffer and every click listener
 * read the offer field, and it looks the views up before showOffer fills them. Accept and decline
 * share offerAnswerCallback, which closes the progress dialog opened at the click and then either
 * ends the screen through finishWithShopId or shows a toast and stays.
 */
package com.zalvivan.shoployal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.OffersManager;
import com.zalvivan.shoployal.bl.ProgressDialogHelper;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.ui.interfaces.ResultCallback;

/**
 * Shows one offer, passed as the Serializable extra "offer". The result carries "shopId": a
 * negative value after the offer was accepted or declined, so the caller reloads its offers, or the
 * offer's shop id, so the caller opens the map on that shop.
 */
public class OfferDetailsActivity extends ShoployalBaseActivity {

    private TextView tvName;
    private TextView tvDescription;
    private TextView tvDiscount;
    private TextView tvExpiry;
    private TextView tvCoupon;
    private TextView tvShop;
    private Button btnAccept;
    private Button btnDecline;
    private Button btnShowOnMap;

    private Offer offer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        // Must run before showOffer and setupButtons, which both read offer.
        offer = (Offer) getIntent().getSerializableExtra("offer");

        // The views have to be looked up before showOffer writes into them.
        acquireReferences();
        showOffer();
        setupButtons();
    }

    private void acquireReferences() {
        tvName = (TextView) findViewById(R.id.tv_offer_details_name);
        tvDescription = (TextView) findViewById(R.id.tv_offer_details_description);
        tvDiscount = (TextView) findViewById(R.id.tv_offer_details_discount);
        tvExpiry = (TextView) findViewById(R.id.tv_offer_details_expiry);
        tvCoupon = (TextView) findViewById(R.id.tv_offer_details_coupon);
        tvShop = (TextView) findViewById(R.id.tv_offer_details_shop);
        btnAccept = (Button) findViewById(R.id.btn_offer_details_accept);
        btnDecline = (Button) findViewById(R.id.btn_offer_details_decline);
        btnShowOnMap = (Button) findViewById(R.id.btn_offer_details_show_on_map);
    }

    private void showOffer() {
        tvName.setText(offer.name);
        tvDescription.setText(offer.description);
        // Discount, expiry and coupon each go through a format resource that receives the offer's
        // field as it stands.
        tvDiscount.setText(getString(R.string.offer_details_discount, offer.discount));
        tvExpiry.setText(getString(R.string.offer_details_expiry, offer.expirationTime));
        tvCoupon.setText(getString(R.string.offer_details_coupon, offer.coupon));

        // The shop is looked up in the local shop list, which may not hold it.
        SimpleShop shop = offer.getShop();
        // An empty string keeps the format text readable instead of printing "null" in place of
        // the shop name.
        tvShop.setText(getString(R.string.offer_details_shop, shop != null ? shop.name : ""));
    }

    private void setupButtons() {
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opened here is closed by offerAnswerCallback on either outcome.
                showProgressDialog();
                OffersManager.getInstance().acceptOffer(offer.id, offerAnswerCallback);
            }
        });

        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                OffersManager.getInstance().declineOffer(offer.id, offerAnswerCallback);
            }
        });

        btnShowOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling the server, so the caller gets the offer's shop id
                // rather than -1 and opens the map.
                finishWithShopId(offer.shopId);
            }
        });
    }

    /**
     * A stored answer sends the caller back with a negative shop id, so it reloads the offers; a
     * failed one keeps this screen open.
     */
    private final ResultCallback offerAnswerCallback = new ResultCallback() {
        @Override
        public void onSuccess() {
            hideProgressDialog();
            // -1 is the negative marker that tells the caller to reload its offers instead of
            // opening the map.
            finishWithShopId(-1);
        }

        @Override
        public void onFailed() {
            hideProgressDialog();
            Toast.makeText(OfferDetailsActivity.this, R.string.an_error_occurred, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * setResult has to come before finish to reach the caller. RESULT_OK is used in every case, so
     * the caller can only tell the two outcomes apart by the shopId value.
     */
    private void finishWithShopId(int shopId) {
        Intent data = new Intent();
        data.putExtra("shopId", shopId);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Passing this activity ties the dialog to this screen, and hideProgressDialog passes the same
     * activity to close it.
     */
    private void showProgressDialog() {
        ProgressDialogHelper.getInstance().showProgressDialog(R.string.please_wait, this);
    }

    private void hideProgressDialog() {
        ProgressDialogHelper.getInstance().hideProgressDialog(this);
    }
}
