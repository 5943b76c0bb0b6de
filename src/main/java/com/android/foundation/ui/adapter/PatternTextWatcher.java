/*
 * Uses two TextWatcher callbacks in sequence: beforeTextChanged saves the text while it still
 * matches, and afterTextChanged restores that saved text when an edit breaks the match.
 */
package com.android.foundation.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

/**
 * Keeps a field's text matching a regular expression: an edit that makes the whole text stop
 * matching is undone, so the field keeps its text from before the edit.
 */
public class PatternTextWatcher implements TextWatcher {

    private final Pattern pattern;
    private String lastValidText = "";
    private boolean isReverting;

    public PatternTextWatcher(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!isReverting) {
            String text = s.toString();
            // matches() tests the whole text. Example with \d{0,3}: "123" is saved, then typing a
            // fourth digit gives "1234", which is turned back into "123".
            if (pattern.matcher(text).matches()) {
                lastValidText = text;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isReverting || pattern.matcher(s).matches()) {
            return;
        }
        // replace fires these callbacks again. The flag makes that nested pass neither save nor
        // revert.
        isReverting = true;
        s.replace(0, s.length(), lastValidText);
        isReverting = false;
    }
}
