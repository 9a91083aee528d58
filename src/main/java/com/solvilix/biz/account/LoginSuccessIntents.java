package com.solvilix.biz.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LoginSuccessIntents {

    public static Intent buildLoginSuccessIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.solvilix.loginSuccess.init");
        intent.putExtra("source", "login");
        intent.setData(Uri.parse("solvilix://" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    public static Intent buildSignUpSuccessIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.solvilix.loginSuccess.init");
        intent.putExtra("source", "sign_up");
        intent.setData(Uri.parse("solvilix://" + context.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

}
