/*
 * Popup with decrease and increase buttons that steps a text size percentage between 50 and 150 in
 * tens, shows it as a label and reports each change to a listener. show sets the starting percent
 * and anchors the popup so its right edge lines up with the anchor's. On the first show, the
 * content has not been measured, so the position is corrected once layout runs.
 */
package edu.harvard.hbsp.coursepack.epub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.R;

public class TextSizePopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private static final int MIN_FONT_SIZE = 50;
    private static final int MAX_FONT_SIZE = 150;
    private static final int INCREMENT = 10;

    /**
     * Current percent: set by show and changed only by onClick.
     */
    private int mTextSizePercent;

    private Button mDecreaseButton, mIncreaseButton;
    private TextView mLabel;

    public interface OnTextSizeChangeListener  {
        void onTextSizeChanged(int textSize);
    }

    private OnTextSizeChangeListener mListener;

    public TextSizePopup(Context context, OnTextSizeChangeListener listener) {
        super(context, null, R.attr.listPopupWindowStyle);

        this.mListener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.popup_text_size, null);

        setContentView(view);

        mDecreaseButton = (Button) view.findViewById(R.id.text_size_popup_decrease);
        mIncreaseButton = (Button) view.findViewById(R.id.text_size_popup_increase);

        mDecreaseButton.setOnClickListener(this);
        mIncreaseButton.setOnClickListener(this);

        mLabel = (TextView) view.findViewById(R.id.text_size_popup_label);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

    }

    @Override
    public void onDismiss() {
        mListener = null;
    }

    public void show(final View anchor, int textSizePercent) {
        mTextSizePercent = textSizePercent;
        updateLabel();
        final View contentView = getContentView();

        // Example: anchor 400 px wide, popup 150 px gives an x offset of 250, aligning right
        // edges. A width of 0 means no layout yet.
        int width = contentView.getMeasuredWidth();

        if (width == 0) {
            // Need to wait for the contentView to have its width measured so that we can show it at the correct position.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removed at once so the reposition happens only after the first layout. The
                    // -1 width and height keep the current size.
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Present the popup, keeping its current size
                    TextSizePopup.this.update(
                            anchor,
                            anchor.getWidth() - contentView.getMeasuredWidth(),
                            0,
                            -1,
                            -1);
                }
            });
        }

        showAsDropDown(anchor, anchor.getWidth() - contentView.getMeasuredWidth(), 0);
    }

    public void setEnabled(boolean isEnabled) {
        mDecreaseButton.setEnabled(isEnabled);
        mIncreaseButton.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {

        int newSize;
        if (v == mDecreaseButton) {
            newSize = Math.max(mTextSizePercent - INCREMENT, MIN_FONT_SIZE);
        }
        else {
            newSize = Math.min(mTextSizePercent + INCREMENT, MAX_FONT_SIZE);
        }

        if (mTextSizePercent != newSize) {
            mTextSizePercent = newSize;
            updateLabel();
            mListener.onTextSizeChanged(mTextSizePercent);
        }
    }

    private void updateLabel() {
        // Shown as a percent, e.g. 110 becomes "110%".
        mLabel.setText(mTextSizePercent + "%");
    }
}
