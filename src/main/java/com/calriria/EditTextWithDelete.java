/*
 * A text field that shows a delete icon in its right compound-drawable slot only while it holds
 * text, and clears the text when a touch is released over that icon. A text watcher calls
 * handleClearButton on every change, so the icon follows the content. The touch listener also
 * calls it after clearing, then notifies mListener if one is set.
 */
package com.calriria;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText which shows a delete button on the right while it contains text.
 * Touching the button clears the text.
 */

public class EditTextWithDelete extends EditText
{
    public interface OnDeletePressedListener
    {
        public abstract void DeletePressed();
    }

    /**
     * Loaded when the field is initialized, before init runs, so init can size it.
     */
    private Drawable imgCloseButton = getResources().getDrawable(R.drawable.text_delete);

    private OnDeletePressedListener mListener = null;

    public void SetOnDeletePressedListener()
    {
    }

    public EditTextWithDelete(Context context)
    {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    void init()
    {
        // Bounds are required because setCompoundDrawables draws each drawable using its own
        // bounds.
        imgCloseButton.setBounds(0, 0, imgCloseButton.getIntrinsicWidth(), imgCloseButton.getIntrinsicHeight());
        handleClearButton();
        this.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                EditText et = EditTextWithDelete.this;

                // Slot 2 is the right drawable; when it is absent the field is empty and there is
                // no icon to hit.
                if (et.getCompoundDrawables()[2] == null)
                {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP)
                {
                    return false;
                }

                // The hit zone starts at the width minus right padding minus icon width. For
                // example, with width 400, padding 10 and an icon 48 wide, a release at any x
                // above 342 clears the text.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - imgCloseButton.getIntrinsicWidth())
                {
                    et.setText("");
                    EditTextWithDelete.this.handleClearButton();
                    if (mListener != null)
                        mListener.DeletePressed();
                }

                // Returns false even after clearing, so the normal EditText touch handling still
                // runs.
                return false;
            }
        });
        this.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                EditTextWithDelete.this.handleClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    void handleClearButton()
    {
        if (this.getText().toString().equals(""))
        {
            // The left, top and bottom drawables are passed back unchanged; only the right slot
            // toggles.
            this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);
        }
        else
        {
            this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], imgCloseButton, this.getCompoundDrawables()[3]);
        }
    }
}
