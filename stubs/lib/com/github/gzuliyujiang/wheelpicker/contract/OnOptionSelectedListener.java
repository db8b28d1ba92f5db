// Stand-in for WheelPicker's OnOptionSelectedListener (com.github.gzuliyujiang.wheelpicker, not
// served): told the position and item when a wheel settles on an option.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnOptionSelectedListener {
    void onOptionSelected(int position, Object item);
}
