/*
 * Provides the base popup: it stores the context and host view group, routes the dismiss callback
 * to the overridable `onWindowDismiss`, and sets up the window in `initWindow`. Subclasses build
 * their content first and then call `initWindow`; its content must contain an `ImageButton` with
 * id `dismiss_dialog`, which closes the window. During setup, `initWindow` calls the `setWH` and
 * `setAnimation` hooks, and subclasses may override them.
 */
package com.quasanix.iweather.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.quasanix.iweather.R;

public class CustomerPopupWindow extends PopupWindow {

    private	static	final String TAG = "customer popup";
    protected	Context	mContext;
    protected	ViewGroup mvg;
    protected ImageButton dismiss_btn;

    protected OnClickListener l_btn = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if(vid == R.id.dismiss_dialog){
                dismiss();
            }
        }
    };

    private OnDismissListener l_popup = new OnDismissListener() {

        @Override
        public void onDismiss() {
            onWindowDismiss();
        }
    };

    public CustomerPopupWindow(Context ctx, ViewGroup vg) {
        super(ctx);
        mContext = ctx;
        mvg = vg;
        // Every dismissal, from the button or from outside, reaches `onWindowDismiss` through this
        // listener.
        setOnDismissListener(l_popup);
    }

    /**
     * Must run after the subclass has set its own listeners, because this replaces the dismiss
     * button's listener. It then makes the window full size, focusable for text input, and backed
     * by the wallpaper.
     */
    public void	initWindow(ViewGroup contentVg){
        dismiss_btn = (ImageButton) contentVg.findViewById(R.id.dismiss_dialog);
        dismiss_btn.setOnClickListener(l_btn);
        setContentView(contentVg);
        setWH();
        setAnimation();
        setFocusable(true);
        setInputMethodMode(INPUT_METHOD_FROM_FOCUSABLE);
        setBackgroundDrawable(mContext.getWallpaper());
        update();
    }

    public	void	onWindowDismiss(){
        Log.i(TAG, "on dismiss");
    }

    public	void	setAnimation(){
        setAnimationStyle(R.style.PopupAnimation);
    }

    public	void	setWH(){
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
    }

}
