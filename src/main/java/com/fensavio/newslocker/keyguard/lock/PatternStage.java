package com.fensavio.newslocker.keyguard.lock;

import com.flylnc.flynews.R;

/**
 * Steps of ChooseLockPattern. The ordinal is saved as "uiStage", so the order of the constants
 * must stay. headerMessage is a string id, or -1 for no header; the ChoiceTooShort one takes the
 * minimum number of cells.
 */
enum PatternStage {
    Introduction(R.string.lockpattern_recording_intro_header, true),
    HelpScreen(R.string.lockpattern_settings_help_how_to_record, false),
    ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, true),
    FirstChoiceValid(R.string.lockpattern_pattern_entered_header, false),
    NeedToConfirm(R.string.lockpattern_need_to_confirm, true),
    ConfirmWrong(R.string.lockpattern_need_to_confirm_wrong, true),
    ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, false);

    final int headerMessage;
    /**
     * True only in the steps where a pattern is drawn; while a choice is shown, or in the help,
     * the pattern view takes no input.
     */
    final boolean patternEnabled;

    PatternStage(int headerMessage, boolean patternEnabled) {
        this.headerMessage = headerMessage;
        this.patternEnabled = patternEnabled;
    }
}
