package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Replacement of the Android-PickerView 3.x options picker (working): a dialog with one wheel, or
 * two linked wheels where the second shows the list that belongs to the first wheel's item. The
 * confirm button reports the chosen indexes to the listener; the cancel button closes it.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int cancelColor = 0xFF000000;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private List<T> items1;
    private List<List<T>> items2;
    private int option1, option2;
    private Dialog dialog;

    public OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        this.option1 = option1;
        this.option2 = option2;
    }

    public void setPicker(List<T> items) {
        setPicker(items, null);
    }

    public void setPicker(List<T> items1, List<List<T>> items2) {
        this.items1 = items1;
        this.items2 = items2;
    }

    public void show() {
        Context context = builder.context;
        // Each wheel here is a platform NumberPicker in a Dialog, while the Android-PickerView
        // library draws its own wheel views.
        final NumberPicker wheel1 = wheel(context, items1, option1);
        final NumberPicker wheel2 = items2 == null ? null : wheel(context, items2.get(wheel1.getValue()), option2);
        if (wheel2 != null) {
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(wheel2, items2.get(newVal), 0);
                }
            });
        }
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setTextColor(builder.cancelColor);
        final Button ok = new Button(context);
        ok.setText("确定");
        LinearLayout bar = new LinearLayout(context);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, -2, 1));
        if (wheel2 != null) wheels.addView(wheel2, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(wheels);
        dialog = new Dialog(context);
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                option1 = wheel1.getValue();
                option2 = wheel2 == null ? 0 : wheel2.getValue();
                dismiss();
                // The third index is always 0, and setPicker takes at most two lists in this stub,
                // unlike the Android-PickerView options picker, which can link a third wheel and
                // reports its index.
                builder.listener.onOptionsSelect(option1, option2, 0, ok);
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private NumberPicker wheel(Context context, List<T> items, int selected) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        fill(wheel, items, selected);
        return wheel;
    }

    private void fill(NumberPicker wheel, List<T> items, int selected) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(items.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(names.length - 1, 0));
        wheel.setDisplayedValues(names.length == 0 ? null : names);
        wheel.setValue(Math.max(0, Math.min(selected, names.length - 1)));
    }
}
