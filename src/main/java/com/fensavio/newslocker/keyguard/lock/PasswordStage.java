package com.fensavio.newslocker.keyguard.lock;

import com.flylnc.flynews.R;

/**
 * Steps of ChooseLockPassword. headerMessage is the PIN wording and altHeaderMessage the
 * password wording of the same step. The name is saved as "ui_stage".
 */
enum PasswordStage {
    /**
     * Constants are saved by name, so renaming one stops a saved stage from being restored.
     */
    Introduction(R.string.lockpassword_choose_your_pin_header,
            R.string.lockpassword_choose_your_password_header),
    NeedToConfirm(R.string.lockpassword_confirm_your_pin_header,
            R.string.lockpassword_confirm_your_password_header),
    ConfirmWrong(R.string.lockpassword_confirm_pins_dont_match,
            R.string.lockpassword_confirm_passwords_dont_match);

    /**
     * Both are string resource ids; the PIN or password wording is chosen by the caller.
     */
    final int headerMessage;
    final int altHeaderMessage;

    PasswordStage(int headerMessage, int altHeaderMessage) {
        this.headerMessage = headerMessage;
        this.altHeaderMessage = altHeaderMessage;
    }
}
