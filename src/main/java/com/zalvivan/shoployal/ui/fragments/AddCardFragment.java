/*
 * A screen for adding a loyalty card to the wallet, where the user gives the card a name and
 * either types its number or scans a barcode through SimpleScannerActivity. The manual switch
 * toggles between the number field and the scan button; turning it on also discards any earlier
 * scan. A scan result arrives in onActivityResult, which stores the format and text in two fields
 * that are later preferred over the typed number. Adding validates the name and the card data,
 * stores a WalletItem through WalletManager and returns to the wallet screen, which is also where
 * cancel goes.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.WalletManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.WalletItem;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.ui.qr.SimpleScannerActivity;
import com.zalvivan.shoployal.util.AnalyticsUtil;
import com.google.zxing.BarcodeFormat;

public class AddCardFragment extends ShopLoyalBaseFragment implements IContentFragment {
    /**
     * Request code that links the scanner's result back to onActivityResult; results with any
     * other code are ignored there.
     */
    private static final int BARCODE_REQUEST = 24;
    /**
     * Intent extra keys used to read the scan result in onActivityResult; the format extra holds a
     * serialized BarcodeFormat.
     */
    public static final String BARCODE_EXTRA_TEXT = "barcodeTextExtra";
    public static final String BARCODE_EXTRA_FORMAT = "barcodeFormatExtra";

    private EditText nameOfCardEt;
    private EditText cardNumberEt;

    private Button scanButton;
    private Button cancelButton;
    private Button addButton;
    private Switch manualSwitch;

    /**
     * Set only by a successful scan and cleared when the manual switch is turned on. While both
     * fields are non-null, they take priority over the typed number.
     */
    private BarcodeFormat currentBarcodeFormat;
    private String currentBarcodeString;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_add_card;
    }

    @Override
    protected void acquireReferences() {
        manualSwitch = (Switch)rootView.findViewById(R.id.sw_manual_switch);
        scanButton = (Button)rootView.findViewById(R.id.bt_scan);
        cancelButton = (Button)rootView.findViewById(R.id.bt_scanner_cancel);
        addButton = (Button)rootView.findViewById(R.id.bt_scanner_add);
        nameOfCardEt = (EditText)rootView.findViewById(R.id.et_name_of_card);
        cardNumberEt = (EditText)rootView.findViewById(R.id.et_card_number);
    }

    @Override
    protected void onFragmentLoadFinished() {
        AnalyticsUtil.initTracker(getActivity(), "Add card screen");

        manualSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean cheked) {
                // Turning the switch on drops an earlier scan, so adding falls back to the typed
                // number and the default format.
                if (cheked) {
                    cardNumberEt.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.GONE);

                    currentBarcodeFormat = null;
                    currentBarcodeString = null;
                } else {
                    cardNumberEt.setVisibility(View.GONE);
                    scanButton.setVisibility(View.VISIBLE);
                }
            }
        });

        scanButton.setClickable(true);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back through onActivityResult under BARCODE_REQUEST.
                startActivityForResult(new Intent(getActivity(), SimpleScannerActivity.class), BARCODE_REQUEST);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCardToList();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity returns null when the fragment is detached, and navigation is
                // skipped in that case.
                MainActivity main = ((MainActivity) getActivity());
                if (main != null) {
                    main.setContentFragment(EContentType.LOYALTY_WALLET, null);
                }
            }
        });
    }

    /**
     * Nothing is saved when validation fails, because validateFields has already shown the reason
     * in a toast.
     */
    private void addCardToList() {
        if (validateFields()) {
            WalletItem walletItem = new WalletItem();
            walletItem.name = nameOfCardEt.getText().toString();
            walletItem.content = getCurrentCardContent();
            walletItem.barcodeFormat = getCurrentBarcodeFormat();

            WalletManager.getInstance().addWalletItem(walletItem);

            MainActivity main = ((MainActivity) getActivity());
            if (main != null) {
                main.setContentFragment(EContentType.LOYALTY_WALLET, null);
            }
        }
    }

    /**
     * The scanned text is used only when both the format and the text were set; otherwise the
     * typed field is read.
     */
    private String getCurrentCardContent() {
        if (currentBarcodeFormat != null && currentBarcodeString != null) {
            return currentBarcodeString;
        } else {
            return cardNumberEt.getText().toString();
        }
    }

    /**
     * Cards without a scanned format, such as typed numbers, are stored as CODABAR.
     */
    private BarcodeFormat getCurrentBarcodeFormat() {
        if (currentBarcodeFormat != null) {
            return currentBarcodeFormat;
        } else {
            return BarcodeFormat.CODABAR;
        }
    }

    /**
     * Checks run in order and only the first failure is reported. For example, an empty name is
     * shown even if the card data is also missing.
     */
    private boolean validateFields() {
        boolean result = false;

        if (nameOfCardEt.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), R.string.name_of_card_is_empty, Toast.LENGTH_SHORT).show();
        } else if (!isCardDataSet()) {
            Toast.makeText(getActivity(), R.string.card_number_is_empty, Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Accepts either a non-empty typed number or a complete scan result with both format and text.
     */
    private boolean isCardDataSet() {
        return !cardNumberEt.getText().toString().isEmpty() || (currentBarcodeFormat != null && currentBarcodeString != null);
    }

    @Override
    public EContentType getContentType() {
        // Reports BARCODE_SCANNER, the same type that ContentFragmentFactory maps to this
        // fragment.
        return EContentType.BARCODE_SCANNER;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other request codes leave the stored scan state unchanged.
        if (requestCode == BARCODE_REQUEST && resultCode == Activity.RESULT_OK) {

            currentBarcodeFormat = (BarcodeFormat)data.getSerializableExtra(BARCODE_EXTRA_FORMAT);
            currentBarcodeString = data.getStringExtra(BARCODE_EXTRA_TEXT);

            // Shows the scanned text in the number field and makes that field visible, even though
            // the scan button stays shown.
            cardNumberEt.setText(currentBarcodeString);
            cardNumberEt.setVisibility(View.VISIBLE);
        }
    }
}
