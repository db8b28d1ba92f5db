/*
 * Shows a list of colors as a snake-shaped grid of three columns and joins each neighbouring pair
 * with a gradient line. The colorBlocks list is the model: refreshBlocks rebuilds every child from
 * it, and while fewer than twelve blocks exist it adds a trailing "+" tile. Adding, updating and
 * deleting change the list and then rebuild. Edit, add and delete clicks go to the registered
 * listener. The horizontal spacing is computed in onMeasure and then read by onLayout.
 */
package com.tellevan.ble_floodlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevan.ble_floodlight.R;

import java.util.ArrayList;
import java.util.List;

public class SnakeColorLayout extends ViewGroup {

    /**
     * Mutable holder for one color; it keeps the default identity equals, so indexOf finds this
     * exact instance even when two blocks share a color.
     */
    public static class ColorBlock {

        private int color;

        public ColorBlock(int color) {
            this.color = color;
        }

        public int getColor() { return color; }

        public void setColor(int color) { this.color = color; }
    }

    /**
     * Gets the block's index as looked up at click time, so it stays correct after earlier
     * deletions.
     */
    public interface OnBlockActionListener {

        void onAdd();

        void onEdit(ColorBlock block, int index);

        void onDelete(ColorBlock block, int index);

    }

    /**
     * Returned live by getColorBlocks, so outside changes show only after the next rebuild.
     */
    private List<ColorBlock> colorBlocks = new ArrayList<>();

    private final int columns = 3;

    /**
     * Sizes are in dp and pass through dp(); with twelve blocks the add tile disappears and the
     * grid fills exactly four rows.
     */
    private final int maxBlocks = 12, blockSize = 52, vSpacing = 44;

    private int hSpacingPx;

    private OnBlockActionListener listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reserves this many dp above the first row for the overhanging delete buttons, and is also
     * taken off the measured width.
     */
    private final int delBtnOffset = 18;

    public SnakeColorLayout(Context context) {
        super(context); init();
    }

    public SnakeColorLayout(Context context, AttributeSet attrs) {
        super(context, attrs); init();
    }

    private void init() {
        // A view group skips its own onDraw unless told otherwise, and the lines are drawn there.
        setWillNotDraw(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);
    }

    public void setOnBlockActionListener(OnBlockActionListener l) { listener = l; }

    public List<ColorBlock> getColorBlocks() { return colorBlocks; }

    public void setColorBlocks(List<ColorBlock> blocks) { colorBlocks = blocks; }

    public void addColorBlock(int color) {
        // At the cap the call is silently ignored.
        if (colorBlocks.size() >= maxBlocks) return;
        ColorBlock block = new ColorBlock(color);
        colorBlocks.add(block);
        refreshBlocks(); requestLayout(); invalidate();
    }

    private void addBlockView(ColorBlock block) {
        // Clipping is turned off so the delete button, pulled out by negative margins, stays
        // visible outside its container.
        setClipChildren(false); setClipToPadding(false); Context ctx = getContext();
        int delPx = dp(40), margin = delPx / 2; FrameLayout container = new FrameLayout(ctx);
        // The tag is a copy of the color taken when the view is built; onDraw reads it, which is
        // why every color change triggers a full rebuild.
        container.setTag(block.getColor()); View colorView = new View(ctx);
        GradientDrawable g = new GradientDrawable(); g.setColor(block.getColor());
        g.setCornerRadius(dp(8)); colorView.setBackground(g);
        container.addView(colorView, new FrameLayout.LayoutParams(dp(blockSize), dp(blockSize)));
        TextView tv = new TextView(ctx); tv.setText("Edit");
        tv.setTextSize(12); tv.setTextColor(0xFFFFFFFF); tv.setBackgroundColor(0x00000000);
        tv.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);
        tv.setOnClickListener(v -> {
            if (listener != null) listener.onEdit(block, colorBlocks.indexOf(block));
        });
        container.addView(tv, tvLp); ImageButton del = new ImageButton(ctx);
        del.setImageResource(R.mipmap.lg_close); del.setBackgroundColor(0x00000000);
        del.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams delLp = new FrameLayout.LayoutParams(delPx, delPx);
        // Delete button sits half outside the block's top-right corner
        delLp.gravity = Gravity.TOP | Gravity.END; delLp.setMargins(0, -margin, -margin, 0);
        del.setLayoutParams(delLp); del.setOnClickListener(v -> {
            // Deleting is refused while fewer than three blocks remain, so this button never takes
            // the list below two.
            if (colorBlocks.size() < 3) {
                Toast.makeText(getContext(), R.string.diy_secne_min_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            int idx = colorBlocks.indexOf(block);
            if (idx != -1) {
                // The listener gets the index the block had before it was removed.
                colorBlocks.remove(idx); refreshBlocks(); requestLayout(); invalidate();
                if (listener != null) listener.onDelete(block, idx);
            }
        });
        container.addView(del); addView(container);
    }

    public void updateColorBlock(int index, int newColor) {
        if (index >= 0 && index < colorBlocks.size()) {
            colorBlocks.get(index).setColor(newColor);
            refreshBlocks(); requestLayout(); invalidate();
        }
    }

    private void addAddButtonView() {
        Context ctx = getContext(); FrameLayout container = new FrameLayout(ctx);
        // A null tag makes onDraw use the grey 0xFFCCCCCC at this tile's end of the line.
        container.setTag(null); Button addBtn = new Button(ctx);
        addBtn.setText("+"); addBtn.setTextSize(20); addBtn.setTextColor(0xFFFFFFFF);
        GradientDrawable g = new GradientDrawable(); g.setColor(Color.parseColor("#38363C"));
        g.setCornerRadius(dp(8)); addBtn.setBackground(g);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(blockSize), dp(blockSize));
        addBtn.setOnClickListener(v -> { if (listener != null) listener.onAdd(); });
        container.addView(addBtn, lp); addView(container);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); List<View> blockViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) blockViews.add(getChildAt(i));
        // Children follow list order with the add tile last, and snake order puts consecutive
        // children side by side in a row or stacked at a row turn, so every line is horizontal or
        // vertical.
        for (int i = 0; i < blockViews.size() - 1; i++) {
            View v1 = blockViews.get(i); View v2 = blockViews.get(i + 1);
            int x1 = v1.getLeft() + v1.getWidth() / 2, y1 = v1.getTop() + v1.getHeight() / 2;
            int x2 = v2.getLeft() + v2.getWidth() / 2, y2 = v2.getTop() + v2.getHeight() / 2;
            int color1 = v1.getTag() instanceof Integer ? (Integer) v1.getTag() : 0xFFCCCCCC;
            int color2 = v2.getTag() instanceof Integer ? (Integer) v2.getTag() : 0xFFCCCCCC;
            // Each segment needs its own shader because its endpoints and colors differ.
            LinearGradient gradient = new LinearGradient(x1, y1, x2, y2, color1, color2, Shader.TileMode.CLAMP);
            linePaint.setShader(gradient); canvas.drawLine(x1, y1, x2, y2, linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int blockPx = dp(blockSize), vSpacingPx = dp(vSpacing), margin = dp(delBtnOffset);
        int width = MeasureSpec.getSize(widthMeasureSpec) - margin;
        // At a density of 1 and a 360 px width: 360 - 18 = 342, and (342 - 3*52) / 2 = 93 px of
        // gap, with 8dp as the floor.
        hSpacingPx = Math.max((width - columns * blockPx) / (columns - 1), dp(8));
        int blockCount = colorBlocks.size() + (colorBlocks.size() < maxBlocks ? 1 : 0);
        int rows = (int) Math.ceil((float) blockCount / columns);
        // For example, 5 blocks plus the add tile give 2 rows: 2*52 + 44 + 18 = 166dp.
        int totalHeight = rows * blockPx + (rows - 1) * vSpacingPx + margin;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
        int blockMeasureSpec = MeasureSpec.makeMeasureSpec(blockPx, MeasureSpec.EXACTLY);
        // Every child is forced to the same square, whatever its content.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(blockMeasureSpec, blockMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int blockPx = dp(blockSize), vSpacingPx = dp(vSpacing), margin = dp(delBtnOffset);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i); int row = i / columns, col = i % columns;
            // Odd rows run right to left (snake order)
            if (row % 2 == 1) col = (columns - 1) - col;
            // Columns start at x = 0, and padding is ignored.
            int left = col * (blockPx + hSpacingPx);
            int top = row * (blockPx + vSpacingPx) + margin;
            child.layout(left, top, left + blockPx, top + blockPx);
        }
    }

    private void refreshBlocks() {
        // Every view is rebuilt, and each new click handler holds its own ColorBlock instance.
        removeAllViews();
        for (ColorBlock block : colorBlocks) addBlockView(block);
        if (colorBlocks.size() < maxBlocks) addAddButtonView();
    }

    private int dp(int dp) {
        // The cast truncates, so fractional pixel sizes round down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
