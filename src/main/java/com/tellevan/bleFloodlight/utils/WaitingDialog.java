/*
 * A loading dialog that shows an animated GIF: onCreate applies the dialog theme, onCreateView
 * inflates the layout and loads the GIF, and onActivityCreated then sizes the window to its
 * content with no background dim. Tapping outside the dialog does not dismiss it.
 */
package com.tellevan.bleFloodlight.utils;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tellevan.bleFloodlight.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class WaitingDialog extends DialogFragment {
    GifImageView gifLoadingView;
    GifDrawable gifFromResource;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when it is called before the dialog is created, which is why
        // it runs in onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setDialogStyle();
    }

    /**
     * 设置Dialog的样式
     */
    private void setDialogStyle() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A dim of 0 leaves the screen behind the dialog undarkened; the change applies only once
        // the attributes are set back on the window.
        layoutParams.dimAmount = 0f;
        window.setAttributes(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
        View waitingDialog = inflater.inflate(R.layout.fragment_loading_anim, container,false);
        gifLoadingView = waitingDialog.findViewById(R.id.gif_loading_view);
        try {
             // GifDrawable decodes the resource and throws IOException when it cannot; the stack
             // trace is then printed and the view shows no image. A speed of 1.0 plays at the
             // GIF's own frame timing.
             gifFromResource = new GifDrawable( getResources(), R.drawable.loading);
            gifFromResource.setSpeed(1.0f);
            gifLoadingView.setImageDrawable(gifFromResource);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return waitingDialog;
    }
}
