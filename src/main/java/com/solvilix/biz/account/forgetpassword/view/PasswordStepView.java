package com.solvilix.biz.account.forgetpassword.view;

/**
 * The new-password step as ResetPasswordActivity holds it: the presenter's view, which also
 * takes the back key.
 */
public interface PasswordStepView extends com.solvilix.biz.account.forgetpassword.ui.PasswordStepView {

    void handleBackPressed();
}
