/*
 * Once a share package is ready, sends it to the app chosen in the given intent, based on the
 * package name of that intent's component. Messenger gets its own send path, but only in debug
 * mode or when the config enables it. WhatsApp and three messaging apps get their own ACTION_SEND
 * intents carrying the package's text and image Uri. Any other app, and Messenger when it is
 * disabled, instead has the given intent filled by SharePackageUtil.fillShareIntent. Every path
 * then submits a share usage event.
 */
package flipboard.sharepackages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.messenger.ShareToMessengerParamsBuilder;

import flipboard.activities.FlipboardActivity;
import flipboard.analytics.UsageEvents;
import flipboard.gui.ToastUtil;
import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;

import rx.functions.Action1;

/**
 * Function which launches activities for apps that have dedicated UIs for sharing.
 */
public final class ShareDispatch implements Action1 {
	final Intent intent;
	final FlipboardActivity activity;
	final FeedItem item;
	final Section section;
	final String navFrom;

	public ShareDispatch(Intent intent, FlipboardActivity activity, FeedItem item, Section section, String navFrom) {
		this.intent = intent;
		this.activity = activity;
		this.item = item;
		this.section = section;
		this.navFrom = navFrom;
	}

	@Override
	public final void call(Object o) {
		SharePackage sp = (SharePackage)o;
		// The intent needs an explicit component. Its package name both picks the branch and is
		// reported in the usage event.
		String packageName = intent.getComponent().getPackageName();

		switch (packageName) {
			case "com.facebook.orca":
				// When neither condition holds, control skips this block and reaches the generic
				// fill below, just as for unlisted apps.
				if (FlipboardManager.instance.debugMode ||
						FlipboardManager.instance.getConfigSetting().EnableFacebookMessengerSharing) {
					Activity activity = this.activity;
					ShareToMessengerParamsBuilder builder = com.facebook.messenger.ShareToMessengerParams.newBuilder(sp.imageUri, "image/jpeg");
					// The whole share package, serialized to JSON, travels as Messenger metadata.
					builder.metaData = JsonUtils.toJson(sp);
					com.facebook.messenger.ShareToMessengerParams content = builder.build();

					// If Messenger is missing, the store page opens and nothing is sent.
					if (!com.facebook.messenger.MessengerUtils.hasMessengerInstalled(activity)) {
						com.facebook.messenger.MessengerUtils.openMessengerInPlayStore(activity);
						break;
					}

					int currentVersion = 20150314;
					// The send happens only if the installed Messenger lists this protocol
					// version. Otherwise the store page opens, as when it is not installed.
					if (com.facebook.messenger.MessengerUtils.getAllAvailableProtocolVersions(activity).contains(currentVersion)) {
						try {
							Intent target = new Intent("android.intent.action.SEND");
							// setFlags replaces all existing flags with the read grant, so
							// Messenger can open the image Uri.
							target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							target.setPackage("com.facebook.orca");
							target.putExtra(Intent.EXTRA_STREAM, content.uri);
							target.setType(content.mimeType);

							String internalAppId = FacebookSdk.getApplicationId();
							// The Messenger-specific extras are attached only when the Facebook
							// SDK has an application id. Without one, this is a plain image send.
							if (internalAppId != null) {
								target.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", currentVersion);
								target.putExtra("com.facebook.orca.extra.APPLICATION_ID", internalAppId);
								target.putExtra("com.facebook.orca.extra.METADATA", content.metaData);
								target.putExtra("com.facebook.orca.extra.EXTERNAL_URI", content.externalUri);
							}

							activity.startActivityForResult(target, 19832);
						} catch (ActivityNotFoundException anfe) {
							// If nothing handles the send, Messenger's main screen opens without
							// the content.
							activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.facebook.orca"));
						}
					} else {
						com.facebook.messenger.MessengerUtils.openMessengerInPlayStore(activity);
					}
					break;
				}
				SharePackageUtil.fillShareIntent(intent, sp, this.activity, item);
				break;
			case "com.whatsapp":
				Activity activity = this.activity;
				Intent whatsAppIntent = new Intent();
				whatsAppIntent.setAction(Intent.ACTION_SEND);
				whatsAppIntent.setPackage("com.whatsapp");

				// Text and image go together, with the image typed as JPEG.
				whatsAppIntent.putExtra(Intent.EXTRA_TEXT, sp.text);
				whatsAppIntent.putExtra(Intent.EXTRA_STREAM, sp.imageUri);
				whatsAppIntent.setType("image/jpeg");

				// NOTE: The following line makes sure that the Uri can actually
				// be used by an external activity.
				whatsAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					activity.startActivity(whatsAppIntent);
				} catch (ActivityNotFoundException e) {
					// A missing WhatsApp only shows a toast; the usage event below is still
					// submitted.
					new ToastUtil(activity, "WhatsApp is not installed.", Toast.LENGTH_SHORT).show();
				}
				break;
			case "com.google.android.talk":
			case "com.google.android.apps.messaging":
			case "com.android.mms":
				activity = this.activity;
				Intent smsIntent = new Intent(Intent.ACTION_SEND);
				if (packageName != null) {
					smsIntent.setPackage(packageName);
				}
				// The text goes under both sms_body and EXTRA_TEXT, so messaging apps that read
				// either key get it.
				smsIntent.putExtra("sms_body", sp.text);
				smsIntent.putExtra(Intent.EXTRA_TEXT, sp.text);
				smsIntent.putExtra(Intent.EXTRA_STREAM, sp.imageUri);
				smsIntent.setType("image/jpeg");
				smsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(smsIntent);
				break;
			default:
				// Here the passed-in intent is filled rather than a new one being built.
				SharePackageUtil.fillShareIntent(intent, sp, this.activity, item);
		}

		// Section items are logged in the section category and all others in the item category,
		// with the target package name attached.
		UsageEvent event = UsageEvents.createItemEvent(
				item.isSection() ? EventCategory.section : EventCategory.item,
				EventAction.share, section, item, packageName);
		event.set(CommonEventData.nav_from, navFrom);
		event.submit();
	}
}
