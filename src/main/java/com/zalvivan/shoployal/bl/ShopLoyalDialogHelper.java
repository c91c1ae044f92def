/*
 * Static helpers build and show the app's dialogs for a given activity. The help and SLID dialogs
 * go through showMessageDialog. Two list dialogs either send the choice to the server or open a
 * browser intent. The wallet dialog renders a card's content as a barcode with ZXing. No state is
 * kept between calls.
 */
package com.zalvivan.shoployal.bl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvivan.corelibrary.dialog.HoloDialog;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.EServerType;
import com.zalvivan.shoployal.bo.WalletItem;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.util.Config;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.List;

/**
 * The app's dialogs, all built on the library's HoloDialog. The message dialogs close with their
 * OK button, the lists after a choice.
 */
public class ShopLoyalDialogHelper {

    public static void showHelpDialog(Activity activity, int textRes) {
        // textRes is a string resource id for the message; the title is always help_dialog_title.
        showMessageDialog(activity, activity.getString(R.string.help_dialog_title), activity.getString(textRes));
    }

    /**
     * Shows the stored device number (SLID), which a restore on another device asks for.
     */
    public static void showShopLoyalIdDialog(Activity activity) {
        // Whatever getSLID returns is shown as the message, unchanged.
        showMessageDialog(activity, activity.getString(R.string.shoployal_id_dialog_title), UserManager.getInstance().getSLID());
    }

    /**
     * The choice is sent to the server and stored locally only when the server returns status
     * true.
     */
    public static void showServerChooserDialog(Activity activity) {
        // Every EServerType constant is listed in declaration order, and which in onClick indexes
        // this same list, so tapping the second row picks values()[1].
        final List<EServerType> servers = Arrays.asList(EServerType.values());
        final HoloDialog.Builder builder = new HoloDialog.Builder(activity);

        builder.setTitle(R.string.server_chooser_dialog_title)
                .setItems(servers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final EServerType server = servers.get(which);
                        // The dialog closes before the server call, so it is gone whatever the
                        // server answers.
                        builder.dismiss();

                        UserManager.getInstance().setServer(server, new DataCallback<Boolean>() {
                            @Override
                            public void onDataArrived(Boolean status) {
                                if (status) {
                                    // LanguageManager receives the server as the text from its
                                    // toString, not as the constant itself.
                                    LanguageManager.getInstance().setServer(server.toString());
                                }
                            }

                            // A failed call is dropped: nothing is shown and nothing is stored.
                            @Override
                            public void onError(Exception e) {
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Lists the app's pages and opens the chosen one in the browser.
     */
    public static void showUsefulLinksDialog(final Activity activity) {
        // The order of this list decides which row opens which address: row 0 opens the
        // facebook_address string and row 1 opens the twitter_address string.
        final List<String> links = Arrays.asList(
                activity.getString(R.string.facebook_address),
                activity.getString(R.string.twitter_address));
        final HoloDialog.Builder builder = new HoloDialog.Builder(activity);

        builder.setTitle(R.string.useful_links_dialog_title)
                .setItems(links, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                        // The string is parsed into a Uri as it stands; ACTION_VIEW leaves the
                        // choice of app to the system.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(which))));
                    }
                })
                .show();
    }

    /**
     * Shows the card's content as its barcode image with the content written below it. Content
     * that its barcode format cannot encode gets no image, only the text.
     */
    public static void showWalletItemDialog(Activity activity, WalletItem walletItem) {
        // Vertical layout: the barcode image on top, centred horizontally, then the content text
        // across the full width.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        try {
            ImageView barcodeIv = new ImageView(activity);
            // getBarcodeBitmap runs before addView, so when it throws, no empty image view is
            // added to the layout.
            barcodeIv.setImageBitmap(getBarcodeBitmap(walletItem));
            // The view keeps the bitmap's aspect ratio when it is scaled down.
            barcodeIv.setAdjustViewBounds(true);
            layout.addView(barcodeIv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } catch (WriterException | IllegalArgumentException e) {
        }

        TextView contentTv = new TextView(activity);
        contentTv.setText(walletItem.content);
        contentTv.setGravity(Gravity.CENTER);
        // The text colour is fixed rather than taken from the theme.
        contentTv.setTextColor(Color.BLACK);
        layout.addView(contentTv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // A plain HoloDialog with a custom content view, closed through its OK button.
        final HoloDialog dialog = new HoloDialog(activity);
        dialog.setTitle(walletItem.name);
        dialog.setContentView(layout);
        dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static void showMessageDialog(Activity activity, String title, String message) {
        // The listener reaches dialog through this final local, which is why it is declared before
        // setPositiveButton.
        final HoloDialog dialog = new HoloDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Black modules on white, Config.QR_CODE_WIDTH_HEIGHT pixels square.
     */
    private static Bitmap getBarcodeBitmap(WalletItem walletItem) throws WriterException {
        // walletItem.barcodeFormat selects the encoder, and the encoder may return a matrix of
        // another size than requested, so the loops below use the matrix's own width and height.
        BitMatrix matrix = new MultiFormatWriter().encode(walletItem.content, walletItem.barcodeFormat,
                Config.QR_CODE_WIDTH_HEIGHT, Config.QR_CODE_WIDTH_HEIGHT);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One ARGB int per module, row by row at index y * width + x; for a width of 300, the
        // module at x 5, y 2 lands at 605.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // BitMatrix.get takes x first, then y; a set module becomes black and every other
                // module white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
