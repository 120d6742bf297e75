// Stand-in for a social-share SDK (not served): hands sharing to the platform share chooser.
package com.uubee.socialshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public final class ShareManager {
    public static final int REQUEST_CODE = 0x5A4E;
    private static Context appContext;
    private static ShareListener pending;

    public interface ShareListener {
        void onSuccess();
        void onError();
        void onCancel();
    }

    private ShareManager() {}

    public static void init(Context context) {
        if (context != null) appContext = context.getApplicationContext();
    }

    public static void share(Activity activity, String title, String text, String url, ShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title);
        StringBuilder body = new StringBuilder();
        if (text != null) body.append(text);
        if (url != null) body.append(body.length() > 0 ? "\n" : "").append(url);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        pending = listener;
        try {
            activity.startActivityForResult(Intent.createChooser(send, title), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            pending = null;
            if (listener != null) listener.onError();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return;
        ShareListener l = pending;
        pending = null;
        if (l == null) return;
        if (resultCode == Activity.RESULT_OK) l.onSuccess(); else l.onCancel();
    }
}
