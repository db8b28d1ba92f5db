/*
 * Shows an ordered list of color strings as swatch buttons linked by connector lines, and the
 * final row always acts as a "+" add button. Rows appear only after resetData supplies a list.
 * Edit and close taps go to the hosting DIYGradientActivity, which gets the holder from each
 * view's tag to find the row. The first two rows and the last one get no close button.
 */
package com.tellevan.ble_floodlight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.activity.DIYGradientActivity;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {
    /**
     * Held by reference and null until resetData is called; getItemCount reports zero in that
     * case.
     */
    private List<String> colorPicker;
    private Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_edit;
        TextView tv_line_up;
        TextView tv_line_down;
        TextView tv_close;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    public ColorPickerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ColorPickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_color_picker, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.tv_edit = view.findViewById(R.id.tv_edit);
        holder.tv_line_up = view.findViewById(R.id.tv_line_up);
        holder.tv_line_down = view.findViewById(R.id.tv_line_down);
        holder.tv_close = view.findViewById(R.id.tv_close);
        return holder;
    }

    @Override
    public int getItemCount() {
        return colorPicker == null ? 0 : colorPicker.size();
    }

    /**
     * Builds a top-to-bottom gradient from startColor to endColor (note the parameter order). Each
     * color is hex without the leading '#' and is set to alpha 70 of 255. A malformed string makes
     * Color.parseColor throw here, since nothing catches it.
     */
    private GradientDrawable setGradientDrawableColor(String endColor, String startColor) {
        int startColorInt = Color.parseColor("#" + startColor);
        int endColorInt = Color.parseColor("#" + endColor);
        int alpha = 70;
        int[] color = new int[]{ColorUtils.setAlphaComponent(startColorInt, alpha), ColorUtils.setAlphaComponent(endColorInt, alpha)};//颜色的类型
        GradientDrawable.Orientation mOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
        GradientDrawable gd = new GradientDrawable(mOrientation, color);
        return gd;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String colorStr = colorPicker.get(position);

        // Connector lines are hidden above the first row and below the last, so a single-item list
        // shows neither.
        if (position == 0) {
            holder.tv_line_up.setVisibility(View.GONE);
        } else {
            holder.tv_line_up.setVisibility(View.VISIBLE);
        }

        if (position == colorPicker.size() - 1) {
            holder.tv_line_down.setVisibility(View.GONE);
        } else {
            holder.tv_line_down.setVisibility(View.VISIBLE);
        }

        // With four items, only position 2 shows a close button; positions 0 and 1 and the add row
        // show none.
        if (position == 0 || position == 1 || position == colorPicker.size() - 1) {
            holder.tv_close.setVisibility(View.GONE);
        } else {
            holder.tv_close.setVisibility(View.VISIBLE);
        }

        // The last entry is drawn as the add button whatever its string holds, so that string is
        // never parsed.
        if (position == colorPicker.size() - 1) {
            holder.tv_edit.setBackground(mContext.getResources().getDrawable(R.drawable.adapter_color_picker));
            holder.tv_edit.setText("+");
            holder.tv_edit.setTextSize(30);
        } else {
            // Stays -1 when parsing fails, and -1 as an ARGB int is opaque white, so a bad string
            // still renders a swatch.
            int color = -1;
            try {
                // Strings may arrive with or without '#', so "FF0000" becomes "#FF0000". A null or
                // malformed string makes parseColor throw, and the catch below handles it.
                if (colorStr != null && !colorStr.startsWith("#")) {
                    colorStr = "#" + colorStr;
                }
                color = Color.parseColor(colorStr);
            } catch (Exception e) {
                Log.e("TAG", "onBindViewHolder: \u89e3\u6790DIY\u989c\u8272\u51fa\u9519" + colorStr);
                e.printStackTrace();
            }

            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setColor(color);
            myGrad.setCornerRadius(30);
            holder.tv_edit.setBackgroundDrawable(myGrad);
            holder.tv_edit.setText(mContext.getResources().getString(R.string.Edit_Str));
            holder.tv_edit.setTextSize(12);
        }

        // Tagging the holder lets the activity's onClick read the row position. The cast requires
        // the adapter's context to be a DIYGradientActivity; otherwise binding throws
        // ClassCastException.
        holder.tv_edit.setTag(holder);
        holder.tv_edit.setOnClickListener((DIYGradientActivity)mContext);

        holder.tv_close.setTag(holder);
        holder.tv_close.setOnClickListener((DIYGradientActivity)mContext);

    }

    /**
     * Stores the caller's list itself and redraws every row, so later changes to that list need
     * another resetData or notify call before they appear.
     */
    public void resetData(List<String> data) {
        this.colorPicker = data;
        notifyDataSetChanged();
    }
}
