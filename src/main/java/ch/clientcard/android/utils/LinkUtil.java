/*
 * Opens web links and starts e-mail composition. openLink hands a URL to any app that handles
 * ACTION_VIEW, openUrl shows it inside the app's BrowsersFragment, and both e-mail methods go
 * through a share chooser.
 */
package ch.clientcard.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ShareCompat;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseActivity;
import ch.clientcard.android.fragment.BrowsersFragment;

public class LinkUtil {
	private static final String HTTPS_TEMPLATE = "https://";
	private static final String HTTP_TEMPLATE = "http://";

	private LinkUtil() {
    }

	public static void openLink(final Context context, final int resource) {
		openLink(context, context.getResources().getString(resource));
	}

	public static void openLink(final Context context, final String s) {
		String preparedLink = s;

		if (!s.startsWith(HTTP_TEMPLATE) && !s.startsWith(HTTPS_TEMPLATE)) {
			preparedLink = HTTP_TEMPLATE + s;
		}

		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(preparedLink)));
	}

	public static void openUrl(final Context context, String s) {
		String preparedLink = s;

		if (!s.startsWith(HTTP_TEMPLATE) && !s.startsWith(HTTPS_TEMPLATE)) {
			preparedLink = HTTP_TEMPLATE + s;
		}

		Bundle args = new Bundle();
		// The cast requires context to be a BaseActivity, otherwise a ClassCastException is
		// thrown.
		args.putString("url", preparedLink);
		((BaseActivity) context).openFragment(BrowsersFragment.class, true, args);
	}

	public static void sendEmail(final Activity activity, String email, String subject, String text) {
		// message/rfc822 narrows the chooser to apps that handle e-mail messages, while sendMail's
		// text/plain also offers other text-sharing apps.
		ShareCompat.IntentBuilder.from(activity).setType("message/rfc822").addEmailTo(email).setSubject(subject)
				.setText(text).setChooserTitle(activity.getString(R.string.share_title)).startChooser();
	}

	public static void sendMail(final Context context, String email, String subject, String text) {
		// The cast requires context to be an Activity.
		ShareCompat.IntentBuilder.from((Activity) context).setType("text/plain").addEmailTo(email).setSubject(subject)
				.setText(text).setChooserTitle(context.getString(R.string.share_title)).startChooser();
	}
}
