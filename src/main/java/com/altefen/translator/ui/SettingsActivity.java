/*
 * Binds two controls to AppSettings. The checkbox shows and stores the keyboard-at-start flag. The
 * seek bar maps its progress to a text size offset by MIN_TEXT_SIZE, stores every change at once
 * and refreshes the label.
 */
package com.altefen.translator.ui;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.altefen.rude.R;

import common.AppSettings;

/** Settings: the keyboard at start and the text size, each stored at once. */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Text size at seek bar progress 0; size = MIN_TEXT_SIZE + progress, so a stored 18 sp shows
     * as progress 6 and progress 12 stores 24 sp.
     */
    private static final int MIN_TEXT_SIZE = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        CheckBox showKeyboardBox = findViewById(R.id.cbShowKeyboard);
        showKeyboardBox.setChecked(AppSettings.isShowKeyboard(this));
        showKeyboardBox.setOnCheckedChangeListener((view, checked) -> AppSettings.setShowKeyboard(this, checked));

        TextView textSizeText = findViewById(R.id.tvTextSize);
        SeekBar textSizeBar = findViewById(R.id.sbTextSize);
        int textSize = AppSettings.getTextSize(this);
        textSizeText.setText(getString(R.string.text_size, textSize));
        // Set before the listener is attached, so restoring the saved size doesn't write it back.
        textSizeBar.setProgress(textSize - MIN_TEXT_SIZE);
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic setProgress() calls are stored too.
                AppSettings.setTextSize(SettingsActivity.this, MIN_TEXT_SIZE + progress);
                textSizeText.setText(getString(R.string.text_size, MIN_TEXT_SIZE + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
