/*
 * Opens a mail app through Android intents. A SENDTO intent with a mailto URI addresses a single
 * recipient, and ACTION_SEND text/plain intents carry one or several recipients plus a body. A
 * further SENDTO form sends only a body. Each form catches ActivityNotFoundException when no app
 * can handle the intent and shows a toast instead. A blank address or null array makes the call do
 * nothing.
 */
package com.zallevan.officehelper.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jw.cjzc.c.R;

public class MailUtil {

    public static void sendMailTo(Context context, String mailAddress) {
        if (!StringUtil.isBlank(mailAddress)) {
            try {
                // A mailto URI with ACTION_SENDTO limits handlers to apps that accept that scheme.
                Uri uri = Uri.parse("mailto:" + mailAddress);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                context.startActivity(it);
            } catch (ActivityNotFoundException ex) {
                Util.sendToast(R.string.send_mail_failed);
            }
        }
    }

    public static void sendMailTo(Context context, String mailAddress, String message) {
        if (!StringUtil.isBlank(mailAddress)) {
            try {
                Intent it = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL is read as a String array by mail apps
                it.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAddress});
                it.putExtra(Intent.EXTRA_TEXT, message);
                // The text/plain type lets any app that accepts shared text take the intent, not
                // only mail apps.
                it.setType("text/plain");
                context.startActivity(it);
            } catch (ActivityNotFoundException ex) {
                Util.sendToast(R.string.send_mail_failed);
            }
        }
    }

    public static void sendMail(Context context, String message) {
        try {
            // No recipient is set, so the user picks one in the mail app; the empty mailto URI
            // still restricts handlers to mail apps.
            Intent inten = new Intent(Intent.ACTION_SENDTO);
            Uri uri = Uri.parse("mailto:");
            inten.setData(uri);
            inten.putExtra(Intent.EXTRA_TEXT, message);
            context.startActivity(inten);
        } catch (ActivityNotFoundException ex) {
            Util.sendToast(R.string.send_mail_failed);
        }
    }

    public static void sendMailTo(Context context, String[] mailAddress, String message) {
        // Only null is checked, so an empty array still opens the app with no recipients.
        if (mailAddress != null) {
            try {
                Intent it = new Intent(Intent.ACTION_SEND);
                it.putExtra(Intent.EXTRA_EMAIL, mailAddress);
                it.putExtra(Intent.EXTRA_TEXT, message);
                it.setType("text/plain");
                context.startActivity(it);
            } catch (ActivityNotFoundException ex) {
                Util.sendToast(R.string.send_mail_failed);
            }
        }
    }
}
