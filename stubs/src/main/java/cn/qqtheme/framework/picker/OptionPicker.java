// Stand-in for AndroidPicker's OptionPicker: one wheel of texts in a dialog, reporting the pick.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Arrays;

public class OptionPicker extends WheelPicker {
    private final String[] items;
    private int selectedIndex;
    private boolean cycleDisable;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    /**
     * Divider ratio, text size and shadow colour are ignored here; the library applies them to its
     * own wheel view, while this stub shows a plain NumberPicker.
     */
    public void setDividerRatio(float ratio) {
    }

    public void setTextSize(int textSize) {
    }

    public void setShadowColor(int color, int alpha) {
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setSelectedItem(String item) {
        selectedIndex = Math.max(0, Arrays.asList(items).indexOf(item));
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.length - 1);
        wheel.setDisplayedValues(items);
        wheel.setWrapSelectorWheel(!cycleDisable);
        wheel.setValue(selectedIndex);
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> selectedIndex = newVal);
        return wheel;
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onOptionPicked(selectedIndex, items[selectedIndex]);
        }
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}
