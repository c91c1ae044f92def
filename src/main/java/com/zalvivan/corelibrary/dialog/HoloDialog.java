package com.zalvivan.corelibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.corelibrary.R;
import com.zalvivan.corelibrary.adapter.BOAdapter;

import java.util.List;

/**
 * A holo styled dialog with Builder, Progress and simple setter methods
 * 
 * @class HoloDialog
 * 
 */
public class HoloDialog
{
    public enum EDialogStyle
    {
        DARK,
        LIGHT
    }

    private Dialog mDialog;
    private Context mContext;
    private View mButtonDividerTop;
    private View mTitleDividerTop;
    private View mTitleDividerBottom;
    private View mNeutralButtonDivider;
    private View mNegativeButtonDivider;
    private LinearLayout mContentPanel;
    private LinearLayout mParentPanel;
    private LinearLayout mTopPanel;
    private FrameLayout mCustomPanel;
    private LinearLayout mButtonPanel;
    private ImageView mTitleIcon;
    private TextView mTitleText;
    private TextView mMessage;
    private Button mPositiveButton;
    private Button mNeutralButton;
    private Button mNegativeButton;

    public HoloDialog(Context context)
    {
        mDialog = new Dialog(context);
        setup(context, EDialogStyle.LIGHT);
    }

    public HoloDialog(Context context, EDialogStyle style)
    {
        mDialog = new Dialog(context);
        setup(context, style);
    }

    public HoloDialog(Context context, int theme, EDialogStyle style)
    {
        mDialog = new Dialog(context, theme);
        setup(context, style);
    }

    public HoloDialog(Context context, int theme, boolean cancelable, OnCancelListener cancelListener, EDialogStyle style)
    {
        mDialog = new Dialog(context, theme);
        mDialog.setCancelable(cancelable);
        mDialog.setOnCancelListener(cancelListener);
        setup(context, style);
    }

    private void setup(Context context, EDialogStyle style)
    {
        mContext = context;
        // The no-title feature must be requested before setContentView on the next line, or the
        // Dialog rejects it. The layout draws its own title row in mTopPanel instead of the
        // window's title.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.holo_dialog_view);

        mTitleText = (TextView) mDialog.findViewById(R.id.titleText);
        mTitleIcon = (ImageView) mDialog.findViewById(R.id.titleIcon);
        // The icon, the title row and the custom panel all start hidden. setIcon, setTitle and
        // setContentView reveal them, so a dialog with only a message shows no empty header.
        mTitleIcon.setVisibility(View.GONE);
        mMessage = (TextView) mDialog.findViewById(R.id.message);

        mNegativeButton = (Button) mDialog.findViewById(R.id.negativeButton);
        // The cast requires each button to sit directly inside a LinearLayout in holo_dialog_view.
        // Equal weights of 0.5 split the row evenly among whichever buttons are visible: two
        // buttons get half each, three get a third each.
        LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) mNegativeButton.getLayoutParams();
        btnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        btnLayoutParams.weight = 0.5f;
        mNegativeButton.setLayoutParams(btnLayoutParams);

        mPositiveButton = (Button) mDialog.findViewById(R.id.postiveButton);
        btnLayoutParams = (LinearLayout.LayoutParams) mPositiveButton.getLayoutParams();
        btnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        btnLayoutParams.weight = 0.5f;
        mPositiveButton.setLayoutParams(btnLayoutParams);

        mNeutralButton = (Button) mDialog.findViewById(R.id.neutralButton);
        btnLayoutParams = (LinearLayout.LayoutParams) mNeutralButton.getLayoutParams();
        btnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        btnLayoutParams.weight = 0.5f;
        mNeutralButton.setLayoutParams(btnLayoutParams);

        mNeutralButtonDivider = mDialog.findViewById(R.id.neutralButtonDivider);
        mNegativeButtonDivider = mDialog.findViewById(R.id.negativeButtonDivider);

        mTitleDividerTop = mDialog.findViewById(R.id.titleDividerTop);
        mTitleDividerBottom = mDialog.findViewById(R.id.titleDividerBottom);
        mButtonDividerTop = mDialog.findViewById(R.id.buttonDividerTop);

        mParentPanel = (LinearLayout) mDialog.findViewById(R.id.parentPanel);
        mTopPanel = (LinearLayout) mDialog.findViewById(R.id.topPanel);
        mTopPanel.setVisibility(View.GONE);
        mCustomPanel = (FrameLayout) mDialog.findViewById(R.id.customPanel);
        mCustomPanel.setVisibility(View.GONE);
        mButtonPanel = (LinearLayout) mDialog.findViewById(R.id.buttonPanel);
        mContentPanel = (LinearLayout) mDialog.findViewById(R.id.contentPanel);

        // set dialog style
        if (style == EDialogStyle.LIGHT) {
            mDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_full_holo_light);
        }
        else {
            mDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_full_holo_dark);
            mMessage.setTextColor(Color.WHITE);
            mNegativeButton.setTextColor(Color.WHITE);
            mNeutralButton.setTextColor(Color.WHITE);
            mPositiveButton.setTextColor(Color.WHITE);

            mButtonDividerTop.setBackgroundColor(mContext.getResources().getColor(R.color.holo_dark_divider));
            mNegativeButtonDivider.setBackgroundColor(mContext.getResources().getColor(R.color.holo_dark_divider));
            mNeutralButtonDivider.setBackgroundColor(mContext.getResources().getColor(R.color.holo_dark_divider));
        }
    }

    /**
     * This delegates to the wrapped Dialog for a feature its window does not have yet. setup has
     * already requested FEATURE_NO_TITLE and set the content, after which the window rejects any
     * request. FEATURE_NO_TITLE also hides the layout's own title row, since that row, not the
     * window title, is what the user sees.
     */
    public void requestWindowFeature(int windowFeature)
    {
        if (!mDialog.getWindow().hasFeature(windowFeature)) {
            mDialog.requestWindowFeature(windowFeature);
        }

        // hide title
        if (windowFeature == Window.FEATURE_NO_TITLE) {
            mTopPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the context given to the constructor, not the Dialog's themed context.
     * Builder.setItems inflates its list with it.
     */
    public final Context getContext()
    {
        return mContext;
    }

    public void onBackPressed()
    {
        mDialog.onBackPressed();
    }

    public void setDialogBackgroundColor(int color)
    {
        mParentPanel.setBackgroundColor(color);
    }

    /**
     * These three setters paint mParentPanel inside the window. The window background chosen by
     * the style in setup stays in place behind it.
     */
    public void setDialogBackgroundDrawable(Drawable drawable)
    {
        mParentPanel.setBackgroundDrawable(drawable);
    }

    public void setDialogBackgroundResource(int resId)
    {
        mParentPanel.setBackgroundResource(resId);
    }

    public void setTitleDividerColor(int color)
    {
        mTitleDividerBottom.setBackgroundColor(color);
    }

    public void setButtonDivider(int color)
    {
        mButtonDividerTop.setBackgroundColor(color);
    }

    /**
     * Accepts the DialogInterface.BUTTON_* constants. Any other value returns null.
     */
    public Button getButton(int whichButton)
    {
        Button button = null;

        switch (whichButton)
        {
            case DialogInterface.BUTTON_NEUTRAL:
                button = mNeutralButton;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                button = mNegativeButton;
                break;
            case DialogInterface.BUTTON_POSITIVE:
                button = mPositiveButton;
                break;
        }

        return button;
    }

    public void show()
    {
        mDialog.show();
    }

    public boolean isShowing()
    {
        return mDialog.isShowing();
    }

    public void setCancelable(boolean cancelable)
    {
        mDialog.setCancelable(cancelable);
    }
    
    

    /**
     * Set the icon drawable in the dialog's title
     * @method setIcon
     * @param drawable
     */
    public void setIcon(Drawable drawable)
    {
        mTopPanel.setVisibility(View.VISIBLE);
        mTitleIcon.setVisibility(View.VISIBLE);
        mTitleIcon.setImageDrawable(drawable);
    }

    /**
     * Set the icon drawable in the dialog's title
     * @method setIcon
     * @param drawableId
     */
    public void setIcon(int drawableId)
    {
        mTopPanel.setVisibility(View.VISIBLE);
        mTitleIcon.setVisibility(View.VISIBLE);
        mTitleIcon.setImageResource(drawableId);
    }

    public void setMessage(CharSequence message)
    {
        mMessage.setText(message);
    }

    public void setMessage(int textResid)
    {
        mMessage.setText(textResid);
    }
    
    public void setMessageTextColor(int color)
    {
        mMessage.setTextColor(color);
    }

    public void setTitle(CharSequence title)
    {
        mTopPanel.setVisibility(View.VISIBLE);
        mTitleText.setText(title);
    }
    
    public void setTitleTextColor(int color)
    {
        mTitleText.setTextColor(color);
    }

    public void setTitle(int titleId)
    {
        mTopPanel.setVisibility(View.VISIBLE);
        mTitleText.setText(titleId);
    }
    
    /**
     * Hides the message panel and shows the custom panel even when v is null. A null view
     * therefore leaves an empty content area rather than the message.
     */
    public void setContentView(View v)
    {
        mContentPanel.setVisibility(View.GONE);
        mCustomPanel.setVisibility(View.VISIBLE);

        if (v != null) {
            FrameLayout custom = (FrameLayout) mCustomPanel.findViewById(R.id.custom);
            // Each call adds another child to the custom frame and does not remove earlier ones,
            // so calling this twice stacks both views.
            custom.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setContentView(int layoutId)
    {
        // Inflating with a null root discards the layout's own root layout params. The view is
        // then added with MATCH_PARENT in both directions.
        setContentView(LayoutInflater.from(mContext).inflate(layoutId, null));
    }

    /**
     * Same panel switch as the single-argument form, but the caller's params replace the
     * MATCH_PARENT default.
     */
    public void setContentView(View v, ViewGroup.LayoutParams params)
    {
        mContentPanel.setVisibility(View.GONE);
        mCustomPanel.setVisibility(View.VISIBLE);
        if (v != null) {
            FrameLayout custom = (FrameLayout) mCustomPanel.findViewById(R.id.custom);
            custom.addView(v, params);
        }
    }

    /**
     * Searches only the custom panel. The title, message and buttons cannot be reached through
     * this method.
     */
    public View findViewById(int id)
    {
        return mCustomPanel.findViewById(id);
    }

    public void setPositiveButton(int textId, final View.OnClickListener listener)
    {
        // Visibility must be set before setButtonsDivider, because that method decides which
        // dividers to show by reading the current button visibility.
        mPositiveButton.setVisibility(View.VISIBLE);
        setButtonsDivider();
        mPositiveButton.setText(textId);
        // The wrapper makes a null listener a no-op. Clicking does not dismiss the dialog, so the
        // listener has to call dismiss() itself if needed.
        mPositiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setPositiveButton(String text, final View.OnClickListener listener)
    {
        mPositiveButton.setVisibility(View.VISIBLE);
        setButtonsDivider();
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setNegativeButton(int textId, final View.OnClickListener listener)
    {
        mNegativeButton.setVisibility(View.VISIBLE);
        setButtonsDivider();
        mNegativeButton.setText(textId);
        mNegativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setNegativeButton(String text, final View.OnClickListener listener)
    {
        mNegativeButton.setVisibility(View.VISIBLE);
        setButtonsDivider();
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setNeutralButton(int textId, final View.OnClickListener listener)
    {
        mNeutralButton.setVisibility(View.VISIBLE);
        setButtonsDivider();
        mNeutralButton.setText(textId);
        mNeutralButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setNeutralButton(String text, final View.OnClickListener listener)
    {
        mNeutralButton.setVisibility(View.VISIBLE);
        setButtonsDivider();
        mNeutralButton.setText(text);
        mNeutralButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Dividers are only ever turned on, never hidden again, so the order of the set*Button calls
     * only matters for the final state. mNegativeButtonDivider serves both the negative-neutral
     * pair and the negative-positive pair when neutral is absent. With negative and positive it
     * shows one divider. With all three it shows both.
     */
    private void setButtonsDivider()
    {
        // Any added button makes the whole button row visible, including the top divider above it.
        mButtonPanel.setVisibility(View.VISIBLE);
        
        // negative <-> neutral
        if (mNegativeButton.getVisibility() == View.VISIBLE && mNeutralButton.getVisibility() == View.VISIBLE) {
            mNegativeButtonDivider.setVisibility(View.VISIBLE);
        }
        
        // neutral <-> positive
        if (mNeutralButton.getVisibility() == View.VISIBLE && mPositiveButton.getVisibility() == View.VISIBLE) {
            mNeutralButtonDivider.setVisibility(View.VISIBLE);
        }
        
        // negative <-> positive
        if (mNegativeButton.getVisibility() == View.VISIBLE && mPositiveButton.getVisibility() == View.VISIBLE) {
            mNegativeButtonDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setOnShowListener(OnShowListener listener)
    {
        mDialog.setOnShowListener(listener);
    }

    public void setOnCancelListener(OnCancelListener listener)
    {
        mDialog.setOnCancelListener(listener);
    }

    public void setOnDismissListener(OnDismissListener listener)
    {
        mDialog.setOnDismissListener(listener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener)
    {
        mDialog.setOnKeyListener(listener);
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }

    public void cancel()
    {
        mDialog.cancel();
    }

    /**
     * A progress dialog
     * 
     * @class ProgressDialog
     */
    public static class ProgressDialog
    {
        /**
         * Wraps a HoloDialog whose content area is replaced by the progress layout. Message calls
         * on this class therefore target that layout's own message view.
         */
        private HoloDialog mHoloDialog;
        private View mDialogProgressParent;
        private TextView mMessageText;

        public ProgressDialog(Context context)
        {
            mHoloDialog = new HoloDialog(context, HoloDialog.EDialogStyle.LIGHT);
            setup(context, HoloDialog.EDialogStyle.LIGHT);
        }

        public ProgressDialog(Context context, HoloDialog.EDialogStyle style)
        {
            mHoloDialog = new HoloDialog(context, style);
            setup(context, style);
        }

        public ProgressDialog(Context context, int theme, HoloDialog.EDialogStyle style)
        {
            mHoloDialog = new HoloDialog(context, theme, style);
            setup(context, style);
        }

        private void setup(Context context, HoloDialog.EDialogStyle style)
        {
            mDialogProgressParent = LayoutInflater.from(context).inflate(R.layout.holo_dialog_progress_view, null);
            mMessageText = (TextView) mDialogProgressParent.findViewById(R.id.message);

            // Mirrors the dark styling of HoloDialog.setup for the inflated progress message. The
            // progress layout is not covered by that setup.
            if (style != HoloDialog.EDialogStyle.LIGHT) {
                mMessageText.setTextColor(Color.WHITE);
            }

            // Switches the wrapped dialog to its custom panel, hiding the standard message panel
            // for the dialog's whole lifetime.
            mHoloDialog.setContentView(mDialogProgressParent);
        }

        public void setMessage(CharSequence message)
        {
            mMessageText.setText(message);
        }

        public void setMessage(int textResid)
        {
            mMessageText.setText(textResid);
        }

        /**
         * Calls dismiss rather than cancel, so an OnCancelListener passed to show() is not invoked
         * by this method.
         */
        public void cancel()
        {
            mHoloDialog.dismiss();
        }

        /**
         * Show the dialog with default setting
         */
        public void show()
        {
            mHoloDialog.show();
        }

        /**
         * Show the dialog with default setting
         * 
         * @param title - The title of dialog
         * @param message - The description text in dialog
         */
        public void show(CharSequence title, CharSequence message)
        {
            // Shortcut for a non-cancelable progress dialog with no cancel listener.
            show(title, message, false, null);
        }

        /**
         * Show the dialog with default setting
         * 
         * @param title - The title of dialog
         * @param message - The description text in dialog
         * @param cancelable - Set whether the dialog is cancelable or not.
         */
        public void show(CharSequence title, CharSequence message, boolean cancelable)
        {
            show(title, message, cancelable, null);
        }

        /**
         * Show the dialog
         * 
         * @param title - The title of dialog
         * @param message - The description text in dialog
         * @param cancelable - Set whether the dialog is cancelable or not.
         * @param cancelListener - OnCancelListener for the dialog (may be null)
         */
        public void show(CharSequence title, CharSequence message, boolean cancelable,
                OnCancelListener cancelListener)
        {
            // setTitle always makes the title row visible, even for a null or empty title.
            mHoloDialog.setTitle(title);
            setMessage(message);
            mHoloDialog.setCancelable(cancelable);
            // Passing null clears any cancel listener set by an earlier show call.
            mHoloDialog.setOnCancelListener(cancelListener);
            mHoloDialog.show();
        }
    }

    /**
     * A builder class for HoloDialog
     * 
     * @class Builder
     * 
     */
    public static class Builder
    {
        private HoloDialog mHoloDialog;
        /**
         * The style is kept because setItems builds its list rows after construction and must
         * colour them for a dark dialog.
         */
        private EDialogStyle mDialogStyle;

        public Builder(Context context)
        {
            mHoloDialog = new HoloDialog(context, EDialogStyle.LIGHT);
            mDialogStyle = EDialogStyle.LIGHT;
        }

        public Builder(Context context, EDialogStyle style)
        {
            mHoloDialog = new HoloDialog(context, style);
            mDialogStyle = style;
        }

        public Builder(Context context, int theme, EDialogStyle style)
        {
            mHoloDialog = new HoloDialog(context, theme, style);
            mDialogStyle = style;
        }

        /**
         * Shows the constructed HoloDialog
         * 
         * @return Builder
         */
        public Builder show()
        {
            // Returns the builder, not the dialog, so the builder must be kept to dismiss it
            // later.
            mHoloDialog.show();
            return this;
        }

        /**
         * Set whether the dialog is cancelable or not. Default is true.
         * 
         * @param cancelable
         * @return Builder
         */
        public Builder setCancelable(boolean cancelable)
        {
            mHoloDialog.setCancelable(cancelable);
            return this;
        }

        /**
         * Set the icon drawable in the dialog's title
         * @method setIcon
         * @param drawable
         * @return Builder
         */
        public Builder setIcon(Drawable drawable)
        {
            mHoloDialog.setIcon(drawable);
            return this;
        }
        
        /**
         * Set the icon drawable in the dialog's title
         * @method setIcon
         * @param drawableId
         * @return Builder
         */
        public Builder setIcon(int drawableId)
        {
            mHoloDialog.setIcon(drawableId);
            return this;
        }
        
        /**
         * Set the dialog description text
         * @method setMessage
         * @param message
         * @return Builder
         */
        public Builder setMessage(CharSequence message)
        {
            mHoloDialog.setMessage(message);
            return this;
        }

        /**
         * Set the dialog description text
         * @method setMessage
         * @param messageId 
         * @return Builder
         */
        public Builder setMessage(int messageId)
        {
            mHoloDialog.setMessage(messageId);
            return this;
        }

        /**
         * Set the dialog title text. If a message is also present, then those
         * will be displayed below the title.
         * @method setTitle
         * @param title
         * @return Builder
         */
        public Builder setTitle(CharSequence title)
        {
            mHoloDialog.setTitle(title);
            return this;
        }

        /**
         * Set the dialog title text. If a message is also present, then those
         * will be displayed below the title.
         * @method setTitle
         * @param titleId
         * @return Builder
         */
        public Builder setTitle(int titleId)
        {
            mHoloDialog.setTitle(titleId);
            return this;
        }

        /**
         * Set a custom view for the dialog's content panel. 
         * @method setView
         * @param view
         * @return Builder
         */
        public Builder setView(View view)
        {
            mHoloDialog.setContentView(view);
            return this;
        }

        /**
         * Add a positive button to the dialog.
         * @method setPositiveButton
         * @param textId
         * @param listener (may be null)
         * @return Builder
         */
        public Builder setPositiveButton(int textId, final View.OnClickListener listener)
        {
            mHoloDialog.setPositiveButton(textId, listener);
            return this;
        }

        /**
         * Add a positive button to the dialog.
         * @method setPositiveButton
         * @param text
         * @param listener (may be null)
         * @return Builder
         */
        public Builder setPositiveButton(String text, final View.OnClickListener listener)
        {
            mHoloDialog.setPositiveButton(text, listener);
            return this;
        }

        /**
         * Add a negative button to the dialog.
         * @method setNegativeButton
         * @param textId
         * @param listener (may be null)
         * @return Builder
         */
        public Builder setNegativeButton(int textId, final View.OnClickListener listener)
        {
            mHoloDialog.setNegativeButton(textId, listener);
            return this;
        }

        /**
         * Add a negative button to the dialog.
         * @method setNegativeButton
         * @param text
         * @param listener (may be null)
         * @return Builder
         */
        public Builder setNegativeButton(String text, final View.OnClickListener listener)
        {
            mHoloDialog.setNegativeButton(text, listener);
            return this;
        }

        /**
         * Add a neutral button to the dialog.
         * @method setNeutralButton
         * @param textId
         * @param listener (may be null)
         * @return Builder
         */
        public Builder setNeutralButton(int textId, final View.OnClickListener listener)
        {
            mHoloDialog.setNeutralButton(textId, listener);
            return this;
        }

        /**
         * Add a neutral button to the dialog.
         * @method setNeutralButton
         * @param text
         * @param listener (may be null)
         * @return Builder
         */
        public Builder setNeutralButton(String text, final View.OnClickListener listener)
        {
            mHoloDialog.setNeutralButton(text, listener);
            return this;
        }

        /**
         * Set a listener to be invoked right before the dialog will be shown.
         * @method setOnShowListener
         * @param listener (may be null)
         * @return Builder
         */
        public Builder setOnShowListener(OnShowListener listener)
        {
            mHoloDialog.setOnShowListener(listener);
            return this;
        }

        /**
         * Set a listener to be invoked when the dialog is canceled.
         * This will only be invoked when the dialog is canceled, if the creator
         * needs to know when the dialog is dismissed in general, use the
         * setOnDismissListener method.
         * 
         * @method setOnCancelListener
         * @param listener (may be null)
         * @return Builder
         */
        public Builder setOnCancelListener(OnCancelListener listener)
        {
            mHoloDialog.setOnCancelListener(listener);
            return this;
        }

        /**
         * Set a listener to be invoked when the dialog is dismissed. 
         * @method setOnDismissListener
         * @param listener (may be null)
         * @return Builder
         */
        public Builder setOnDismissListener(OnDismissListener listener)
        {
            mHoloDialog.setOnDismissListener(listener);
            return this;
        }

        /**
         * @method dismiss
         * @return Builder
         */
        public Builder dismiss()
        {
            mHoloDialog.dismiss();
            return this;
        }

        /**
         * A list of items (Objects of any kind) for the dialog's content panel
         * @method setItems
         * @param dialogListItems
         * @param listener
         * @return Builder
         */
        public Builder setItems(List<? extends Object> dialogListItems, final DialogInterface.OnClickListener listener)
        {
            // The list view is inflated without a parent. setContentView then adds it to the
            // custom panel at MATCH_PARENT size.
            ListView listView = (ListView) LayoutInflater.from(mHoloDialog.getContext()).inflate(
                    R.layout.holo_dialog_list_view,
                    null);
            // The null second argument and the row layout are passed straight to BOAdapter. Each
            // row shows the item's toString(), so list items must not be null.
            listView.setAdapter(new BOAdapter(mHoloDialog.getContext(), null, dialogListItems,
                    R.layout.holo_dialog_list_item_view)
            {
                @Override
                protected void getItemDisplayed(View v, Object bo, int position)
                {
                    // Rows in the dark style get white text, and rows in the light style keep the
                    // layout's colour.
                    if (mDialogStyle == EDialogStyle.DARK) {
                        ((TextView) v.findViewById(R.id.holo_dilaog_list_item_text)).setTextColor(Color.WHITE);
                    }
                    
                    ((TextView) v.findViewById(R.id.holo_dilaog_list_item_text)).setText(bo.toString());
                }
            });

            // With a null listener the rows do not react to clicks.
            if (listener != null) {
                listView.setOnItemClickListener(new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int p, long id)
                    {
                        // The DialogInterface argument is always null here, so the listener may
                        // only rely on the position. The dialog stays open after a click unless
                        // the listener dismisses it.
                        listener.onClick(null, p);
                    }
                });
            }

            // The light selector is used whatever the dialog style.
            listView.setSelector(R.drawable.item_background_holo_light);
            // Calling setItems more than once adds another list below the earlier one, because
            // setContentView does not remove existing children.
            mHoloDialog.setContentView(listView);

            return this;
        }

        /**
         * Set the callback that will be called if a key is dispatched to the dialog.
         * @method setOnKeyListener
         * @param onKeyListener (may be null)
         * @return Builder
         */
        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener)
        {
            mHoloDialog.setOnKeyListener(onKeyListener);
            return this;
        }
    }
}
