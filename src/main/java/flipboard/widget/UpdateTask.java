/*
 * Draws one widget for one start of UpdateService, on FlipboardManager's background runner. It
 * logs next/previous taps, then, for a signed-in user with an account, picks the item at this
 * widget's rotation position or steps to the previous or next one, asks the provider for its item
 * layout and walks forward until an item's images load. It fills title, image, avatar, byline,
 * time and tap targets, pushes the views with AppWidgetManager and schedules the images' release.
 * When no item can be drawn it shows the loading or sample layout, and its finally calls
 * reportDone to close the start.
 */
package flipboard.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.DetailActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.CachedImage;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.BitmapUtils;
import flipboard.toolbox.Format;
import flipboard.toolbox.UrlUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.util.Log;

final class UpdateTask implements Runnable {
    /**
     * Set once by UpdateService.onStartCommand; itemSelection uses 0 for current, 1 for previous
     * and 2 for next, and any other value only logs and keeps the current item if there is one.
     */
    final int appWidgetId;
    final int itemSelection;
    final FlipboardWidget.UpdateService service;
    final FlipboardWidget widget;

    UpdateTask(FlipboardWidget.UpdateService service, FlipboardWidget widget, int appWidgetId, int itemSelection) {
        this.service = service;
        this.widget = widget;
        this.appWidgetId = appWidgetId;
        this.itemSelection = itemSelection;
    }

    @Override
    public final void run() {
        // The service is the context for every view, intent and resource lookup; it keeps running
        // until reportDone lets StopWhenIdle stop it.
        Context context = this.service;
        try {
            FlipboardWidget widget = this.widget;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
            int appWidgetId = this.appWidgetId;
            int itemSelection = this.itemSelection;
            FlipboardWidget.log.debug("updating: %d, %s", Integer.valueOf(appWidgetId), widget.getClass().getName());
            // Only taps are logged as usage events; the size is reported as small, large or medium
            // (MedLarge included) and the target as next or previous.
            if (itemSelection == 2 || itemSelection == 1) {
                String widgetSize = "medium";
                FlipboardWidget.FLWidgetSize size = FlipboardWidget.getWidgetSize(appWidgetManager, appWidgetId);
                if (size == FlipboardWidget.FLWidgetSize.Small) {
                    widgetSize = "small";
                } else if (size == FlipboardWidget.FLWidgetSize.Large) {
                    widgetSize = "large";
                }
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.widget).set(UsageEvent.CommonEventData.type, widgetSize).set(UsageEvent.CommonEventData.target_id, itemSelection == 2 ? "next" : "previous").submit();
            }
            User user = FlipboardManager.instance.user;
            // Users who are signed out or have no account skip item drawing and get the sample
            // layout at the end; refreshPending is left as it was on that path.
            if (user.isSignedIn() && !user.hasNoFlipboardAccount()) {
                WidgetItem mainItem;
                Section section = widgetManager.getSection();
                // section may be null; it is only logged here and checked before each use below.
                if (section != null) {
                    FlipboardWidget.log.debug("section %s, items=%d", section, Integer.valueOf(section.items == null ? 0 : section.items.size()));
                }
                boolean sampleMode = false;
                // hasWidgetItems is checked once without the lock to skip the locked read, then
                // again inside it, because rebuildItems may have emptied the list in between.
                if (widgetManager.hasWidgetItems()) {
                    WidgetItem item;
                    // The list and the positions are read under the lock that rebuildItems holds
                    // while it clears and refills them.
                    synchronized (widgetManager) {
                        if (widgetManager.hasWidgetItems()) {
                            int position = widgetManager.rotation.get(appWidgetId);
                            item = widgetManager.items.get(position);
                            FlipboardWidgetManager.log.debug("Getting Item %d for widget-%d: %s", Integer.valueOf(position), Integer.valueOf(appWidgetId), item.item.getTitle());
                        } else {
                            item = null;
                        }
                    }
                    mainItem = item;
                    // A current item with selection 0 is drawn as is; every other case goes
                    // through the switch. Selection 0 with no current item only logs, leaving
                    // mainItem null so the loading or sample layout is shown.
                    if (!(mainItem != null && itemSelection == 0)) {
                        switch (itemSelection) {
                            case 0:
                                FlipboardWidget.log.info("onUpdateWidget wanted to use the current item when the current item was null");
                                break;
                            case 1:
                                mainItem = null;
                                int pos = 0;
                                // Picked under the manager's lock, as in getNextItem; the wait
                                // for the images is outside it.
                                synchronized (widgetManager) {
                                    // Steps back one position, wrapping from 0 to the last index,
                                    // and stores it before reading the item. Example: with five
                                    // items, position 0 becomes 4 and position 3 becomes 2. An
                                    // empty list leaves mainItem null.
                                    if (!widgetManager.items.isEmpty()) {
                                        pos = widgetManager.rotation.get(appWidgetId) - 1;
                                        if (pos < 0) {
                                            pos = widgetManager.items.size() - 1;
                                        }
                                        widgetManager.rotation.put(appWidgetId, pos);
                                        mainItem = widgetManager.items.get(pos);
                                    }
                                }
                                if (mainItem != null) {
                                    mainItem.load(60000L);
                                    FlipboardWidgetManager.log.debug("Getting PREVIOUS Item at pos %d for widget-%d: %s", Integer.valueOf(pos), Integer.valueOf(appWidgetId), mainItem.item.getTitle());
                                    break;
                                }
                                break;
                            case 2:
                                // getNextItem may return null, which the checks below handle like
                                // any missing item.
                                mainItem = widgetManager.getNextItem(appWidgetId);
                                break;
                            default:
                                FlipboardWidget.log.debug("onUpdateWidget:itemSelection was set to in invalid value: %d", Integer.valueOf(itemSelection));
                                break;
                        }
                    }
                    if (mainItem != null) {
                        RemoteViews views = null;
                        // A layout that fails to build is treated like a missing item, so the
                        // fallback layout below is drawn instead.
                        try {
                            views = widget.createItemViews(context, appWidgetManager, appWidgetId);
                        } catch (RuntimeException e) {
                            Log.main.error("%-e", e);
                            mainItem = null;
                        }
                        if (views != null && mainItem != null) {
                            // remaining starts at the item count and limits how many items whose
                            // images failed are skipped. Example with three items that never load:
                            // the first, second and third are skipped as remaining falls from 3 to
                            // 0, and the fourth item tried is drawn with whatever images it has.
                            int remaining = widgetManager.items != null ? widgetManager.items.size() : 0;
                            WidgetItem current = mainItem;
                            // Move on to the following items until one has its images loaded
                            while (context != null) {
                                FeedItem feedItem = current.item;
                                FeedItem referrer = current.referrer;
                                FlipboardWidget.log.debug("setItem: %s", feedItem != null && feedItem.id != null ? feedItem.id : "null");
                                if (current.load(30000L) || remaining <= 0) {
                                    // Handles for the image and avatar URLs; either may be null,
                                    // and both go to ImageReleaseTask in the finally below.
                                    CachedImage image = WidgetItem.loadCachedImage(current.imageUrl);
                                    CachedImage avatar = WidgetItem.loadCachedImage(current.avatarUrl);
                                    // The flip-it button is only set up for non-small sizes. It
                                    // shows only when the user has magazines and the app is not in
                                    // read-only mode; otherwise it is hidden.
                                    if (FlipboardWidget.getWidgetSize(appWidgetManager, appWidgetId) != FlipboardWidget.FLWidgetSize.Small) {
                                        User currentUser = FlipboardManager.instance.user;
                                        if (currentUser.getMagazines() != null && !currentUser.getMagazines().isEmpty()) {
                                            if (!FlipboardManager.isReadOnlyMode()) {
                                                Intent shareIntent = new Intent(context, ShareActivity.class);
                                                // The share intent carries the item's source URL as
                                                // the standard text extra, plus the section and
                                                // partner ids of the item.
                                                shareIntent.putExtra("android.intent.extra.TEXT", feedItem.sourceURL);
                                                if (section != null) {
                                                    shareIntent.putExtra("extra_section_id", section.descriptor.remoteid);
                                                }
                                                shareIntent.putExtra("flipboard.extra.navigating.from", "widget");
                                                shareIntent.putExtra("flipboard.extra.magazine.share.item.section.id", feedItem.sectionID);
                                                shareIntent.putExtra("flipboard.extra.magazine.share.item.partner.id", feedItem.partnerID);
                                                views.setViewVisibility(R.id.flipit, View.VISIBLE);
                                                // With FLAG_UPDATE_CURRENT, a matching
                                                // existing pending intent keeps its identity but
                                                // takes these extras. The widget id as the request
                                                // code keeps each widget's pending intent apart.
                                                views.setOnClickPendingIntent(R.id.flipit, PendingIntent.getActivity(context, appWidgetId, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                                            } else {
                                                views.setViewVisibility(R.id.flipit, View.GONE);
                                            }
                                        } else {
                                            views.setViewVisibility(R.id.flipit, View.GONE);
                                        }
                                    }
                                    try {
                                        // A null title shows as empty text.
                                        views.setTextViewText(R.id.title, feedItem.title == null ? "" : feedItem.title);
                                        FlipboardWidget.FLWidgetSize size = FlipboardWidget.getWidgetSize(appWidgetManager, appWidgetId);
                                        // Only the Large layout gets the byline list, and only
                                        // when a section exists.
                                        if (size == FlipboardWidget.FLWidgetSize.Large && section != null) {
                                            views.setTextViewText(R.id.list, FlipboardWidget.getAuthorsText(section, context));
                                        }
                                        String sizeType;
                                        // sizeType goes on the logo and detail intents; MedLarge
                                        // is reported as medium.
                                        if (size == FlipboardWidget.FLWidgetSize.Small) {
                                            sizeType = "small";
                                        } else if (size == FlipboardWidget.FLWidgetSize.Large) {
                                            sizeType = "large";
                                        } else {
                                            sizeType = "medium";
                                        }
                                        if (image != null) {
                                            PointF focus = null;
                                            Image feedImage = feedItem.getImage();
                                            if (feedImage != null) {
                                                focus = feedImage.getFocus();
                                            }
                                            // Without a focus point the image is used uncropped.
                                            // focus.x and focus.y are multiplied by the width or
                                            // height, so they are taken as fractions of it.
                                            if (focus != null) {
                                                FlipboardWidget.log.debug("focus=%f,%f", Float.valueOf(focus.x), Float.valueOf(focus.y));
                                                // Crop to a square around the focus point
                                                if (image.getWidth() > image.getHeight() && image.getHeight() > 400) {
                                                    float width = image.getWidth();
                                                    int left = Math.max(0, Math.min((int) (focus.x * width - image.getHeight() / 2), image.getWidth() - image.getHeight()));
                                                    image = image.crop(new Rect(left, 0, image.getHeight() + left, image.getHeight()), 1.0F);
                                                    FlipboardWidget.log.debug("crop wide, left=%d, handle=%s", Integer.valueOf(left), image);
                                                } else if (image.getWidth() < image.getHeight() && image.getWidth() > 400) {
                                                    float height = image.getHeight();
                                                    int top = Math.max(0, Math.min((int) (focus.y * height - image.getWidth() / 2), image.getHeight() - image.getWidth()));
                                                    image = image.crop(new Rect(0, top, image.getWidth(), image.getWidth() + top), 1.0F);
                                                    FlipboardWidget.log.debug("crop tall, top=%d, handle=%s", Integer.valueOf(top), image);
                                                }
                                            }
                                            // Logo and chevron drawables are set here only when an
                                            // image exists; without one only the logo drawable is
                                            // set.
                                            views.setImageViewResource(R.id.logo, size == FlipboardWidget.FLWidgetSize.Small ? R.drawable.widget_logo_small_selector : R.drawable.widget_logo_selector);
                                            views.setImageViewResource(R.id.widget_chevron_next, R.drawable.widget_chevron_selector);
                                            views.setImageViewResource(R.id.widget_chevron_previous, R.drawable.widget_chevron_previous_selector);
                                            Bitmap peeked = image.peekBitmap();
                                            int bytesPerPixel;
                                            // The bitmap's actual bytes per pixel are used when it
                                            // is already in memory; otherwise 4 is assumed.
                                            if (peeked != null) {
                                                bytesPerPixel = BitmapUtils.bytesPerPixel(peeked.getConfig());
                                            } else {
                                                bytesPerPixel = 4;
                                            }
                                            // Byte budget of at most 320x480 pixels at 4 bytes each
                                            int maxBytes = Math.min(320, context.getResources().getDisplayMetrics().widthPixels) * Math.min(480, context.getResources().getDisplayMetrics().heightPixels) * 4;
                                            Bitmap bitmap;
                                            if (image.getWidth() * image.getHeight() * bytesPerPixel > maxBytes) {
                                                // Example on a 1080x1920 screen: the budget is
                                                // 320*480*4 = 614400 bytes. A 1200x900 image at 4
                                                // bytes needs 4320000, so scale =
                                                // sqrt(4320000)/sqrt(614400), about 2.65, giving
                                                // 452x339, just under the budget. Both sides shrink
                                                // by the same factor, so the aspect ratio is kept.
                                                double scale = Math.sqrt(image.getWidth() * image.getHeight() * bytesPerPixel) / Math.sqrt(maxBytes);
                                                int scaledWidth = (int) (image.getWidth() / scale);
                                                int scaledHeight = (int) (image.getHeight() / scale);
                                                FlipboardWidget.log.debug("scaling image %s, %dx%d -> %dx%d", image, Integer.valueOf(image.getWidth()), Integer.valueOf(image.getHeight()), Integer.valueOf(scaledWidth), Integer.valueOf(scaledHeight));
                                                bitmap = image.getScaledBitmap(scaledWidth, scaledHeight, true);
                                            } else {
                                                bitmap = image.getBitmap();
                                            }
                                            // When no bitmap could be produced, the image view and
                                            // the logo tap are left as the layout had them.
                                            if (bitmap != null) {
                                                FlipboardWidget.log.debug("bitmap %dx%dx%d, %s", Integer.valueOf(bitmap.getWidth()), Integer.valueOf(bitmap.getHeight()), Integer.valueOf(bytesPerPixel), bitmap.getConfig());
                                                views.setImageViewBitmap(R.id.image, bitmap);
                                                Intent logoIntent = LaunchActivity.createIntent(context);
                                                logoIntent.setAction("launch" + System.currentTimeMillis());
                                                logoIntent.putExtra("appWidgetIds", new int[]{appWidgetId});
                                                logoIntent.putExtra("launch_from", "widget");
                                                logoIntent.putExtra(FlipboardWidget.widgetTypeExtra, sizeType);
                                                logoIntent.putExtra(FlipboardWidget.widgetTapTypeExtra, "logo");
                                                logoIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                logoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                if (FlipboardApplication.instance.launchOnFirstPage) {
                                                    logoIntent.putExtra("page", 1);
                                                }
                                                // The millisecond-unique action keeps this update's
                                                // logo pending intent apart from earlier ones even
                                                // with request code 0.
                                                views.setOnClickPendingIntent(R.id.logo, PendingIntent.getActivity(context, 0, logoIntent, PendingIntent.FLAG_IMMUTABLE));
                                                if (FlipboardManager.instance.getConfigSetting().WidgetLogoHintEnabled) {
                                                    // 0 and 8 are View.VISIBLE and View.GONE: the hint
                                                    // shows until the show_widget_logo_hint preference
                                                    // is set to false, and only when the config enables
                                                    // it.
                                                    views.setViewVisibility(R.id.logo_hint, FlipboardManager.instance.prefs.getBoolean("show_widget_logo_hint", true) ? 0 : 8);
                                                }
                                            } else {
                                                FlipboardWidget.log.debug("failed to load bitmap: %s", image);
                                            }
                                        } else {
                                            FlipboardWidget.log.debug("image not found: %s", image);
                                            views.setImageViewResource(R.id.logo, size == FlipboardWidget.FLWidgetSize.Small ? R.drawable.widget_logo_small_selector : R.drawable.widget_logo_selector);
                                        }
                                        if (avatar != null) {
                                            Bitmap bitmap;
                                            // Avatars are scaled down to at most 64 pixels on the long side
                                            if (avatar.getWidth() * avatar.getHeight() > 4096) {
                                                float scale = Math.max(avatar.getWidth(), avatar.getHeight()) / 64.0F;
                                                int scaledWidth = (int) (avatar.getWidth() / scale);
                                                int scaledHeight = (int) (avatar.getHeight() / scale);
                                                FlipboardWidget.log.debug("scaling avatar %s, %dx%d -> %dx%d", avatar, Integer.valueOf(avatar.getWidth()), Integer.valueOf(avatar.getHeight()), Integer.valueOf(scaledWidth), Integer.valueOf(scaledHeight));
                                                bitmap = avatar.getScaledBitmap(scaledWidth, scaledHeight, true);
                                            } else {
                                                bitmap = avatar.getBitmap();
                                            }
                                            if (bitmap != null) {
                                                views.setImageViewBitmap(R.id.avatar, bitmap);
                                            } else {
                                                // A missing or unloadable avatar falls back to the
                                                // default profile drawable.
                                                views.setImageViewResource(R.id.avatar, R.drawable.icon_profile_down);
                                            }
                                        } else {
                                            views.setImageViewResource(R.id.avatar, R.drawable.icon_profile_down);
                                        }
                                        // Three cases: an item author gives 'name, host' in the
                                        // author slot plus a shared-by or time line; no author but
                                        // a referrer puts the referrer's name and time in the
                                        // referrer slot and its text in the author slot; neither
                                        // empties the author slot and leaves the referrer slot as
                                        // the layout had it.
                                        if (feedItem.authorDisplayName != null) {
                                            StringBuilder author = new StringBuilder();
                                            author.append(feedItem.authorDisplayName);
                                            if (feedItem.sourceURL != null) {
                                                author.append(", ");
                                                String host = UrlUtils.getHost(feedItem.sourceURL);
                                                author.append(host.startsWith("www.") ? host.substring(4) : host);
                                            }
                                            views.setTextViewText(R.id.author, author.toString());
                                            if (referrer != null) {
                                                StringBuilder sharedBy = new StringBuilder();
                                                if (referrer.authorDisplayName != null) {
                                                    // The referrer's display name is preferred over its
                                                    // username; with neither, the line holds only the
                                                    // time, without a leading comma.
                                                    sharedBy.append(Format.format(context.getString(R.string.shared_by_format), referrer.authorDisplayName));
                                                } else if (referrer.authorUsername != null) {
                                                    sharedBy.append(Format.format(context.getString(R.string.shared_by_format), referrer.authorUsername));
                                                }
                                                if (sharedBy.length() > 0) {
                                                    sharedBy.append(", ");
                                                }
                                                // dateCreated holds seconds, so it is multiplied by
                                                // 1000 for formatTime's milliseconds; the line is
                                                // the formatted shared-by text, a comma, then the
                                                // time.
                                                views.setTextViewText(R.id.referrer, sharedBy.append(FlipboardWidget.formatTime(referrer.dateCreated * 1000L)).toString());
                                            } else {
                                                views.setTextViewText(R.id.referrer, FlipboardWidget.formatTime(feedItem.dateCreated * 1000L));
                                            }
                                        } else if (referrer != null) {
                                            StringBuilder sharedBy = new StringBuilder();
                                            if (referrer.authorDisplayName != null) {
                                                sharedBy.append(referrer.authorDisplayName);
                                            } else if (referrer.authorUsername != null) {
                                                sharedBy.append(referrer.authorUsername);
                                            }
                                            if (sharedBy.length() > 0) {
                                                sharedBy.append(", ");
                                            }
                                            views.setTextViewText(R.id.referrer, sharedBy.append(FlipboardWidget.formatTime(referrer.dateCreated * 1000L)).toString());
                                            // When the item's title equals the referrer's text,
                                            // the title slot is cleared and the text shown once,
                                            // in the author slot.
                                            if (feedItem.title != null && feedItem.title.equals(referrer.text)) {
                                                views.setTextViewText(R.id.title, "");
                                                views.setTextViewText(R.id.author, feedItem.title);
                                            } else if (referrer.text != null) {
                                                views.setTextViewText(R.id.author, referrer.text);
                                            } else {
                                                views.setTextViewText(R.id.author, "");
                                            }
                                        } else {
                                            views.setTextViewText(R.id.author, "");
                                        }
                                        Intent detailIntent = new Intent(context, DetailActivity.class);
                                        // Updates that run at once can get here in the same
                                        // millisecond, so the action is unique to the nanosecond.
                                        // With one action, the later update would cancel the
                                        // pending intent that the other's views hold.
                                        detailIntent.setAction("launch" + System.nanoTime());
                                        detailIntent.putExtra("appWidgetIds", new int[]{appWidgetId});
                                        detailIntent.putExtra("extra_opened_from_widget", true);
                                        new Bundle(1).putString("source", "widget");
                                        detailIntent.putExtra("source", "widget");
                                        if (section != null) {
                                            detailIntent.putExtra("sid", section.descriptor.remoteid);
                                        }
                                        detailIntent.putExtra("extra_current_item", feedItem.id);
                                        detailIntent.putExtra(FlipboardWidget.widgetTypeExtra, sizeType);
                                        detailIntent.putExtra(FlipboardWidget.widgetTapTypeExtra, "main");
                                        // With FLAG_CANCEL_CURRENT, any matching earlier
                                        // pending intent is cancelled and replaced with this one.
                                        views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, detailIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                                        // The chevrons broadcast back to this provider's own
                                        // class, where onReceive maps their actions to selections
                                        // 1 and 2 and redraws through onUpdate. Request code
                                        // appWidgetId keeps widgets apart, and the two actions
                                        // keep the previous and next intents of one widget apart.
                                        // FLAG_ONE_SHOT lets each be sent once; the redraw sets
                                        // new ones.
                                        Intent previousIntent = new Intent(context, widget.getClass());
                                        previousIntent.putExtra("appWidgetIds", new int[]{appWidgetId});
                                        previousIntent.setAction("action_previous_item");
                                        views.setOnClickPendingIntent(R.id.widget_chevron_previous, PendingIntent.getBroadcast(context, appWidgetId, previousIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                                        Intent nextIntent = new Intent(context, widget.getClass());
                                        nextIntent.putExtra("appWidgetIds", new int[]{appWidgetId});
                                        nextIntent.setAction("action_next_item");
                                        views.setOnClickPendingIntent(R.id.widget_chevron_next, PendingIntent.getBroadcast(context, appWidgetId, nextIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                                    } finally {
                                        // Scheduled even when filling the views throws, so both
                                        // handles still get released; the exception then reaches
                                        // the outer finally.
                                        FlipboardManager.instance.timer.schedule(new FlipboardWidget.ImageReleaseTask(widget, image, avatar), 10000L);
                                    }
                                    break;
                                }
                                // Reached only when the images did not load and skips remain; the
                                // next item replaces this one and one skip is used up.
                                FlipboardWidget.log.debug("failed to load all images: %s", feedItem != null ? feedItem : "null");
                                current = widgetManager.getNextItem(appWidgetId);
                                if (current == null) {
                                    break;
                                }
                                remaining--;
                            }
                            // One push per drawn item, after the loop, with whatever item ended up
                            // in the views.
                            appWidgetManager.updateAppWidget(appWidgetId, views);
                        }
                    } else {
                        FlipboardWidget.log.debug("no item found: network=%s", Boolean.valueOf(NetworkManager.instance.isConnected()));
                    }
                    // Reached when no item was found or its layout failed to build. A connected
                    // device gets the loading layout and refreshPending false; an offline one gets
                    // the sample layout and refreshPending true.
                    if (mainItem == null) {
                        RemoteViews views;
                        if (NetworkManager.instance.isConnected()) {
                            FlipboardWidget.log.info("creating loading views");
                            views = widget.createLoadingViews(context, appWidgetManager, appWidgetId);
                        } else {
                            FlipboardWidget.log.info("creating sample views");
                            views = widget.createSampleViews(context, appWidgetManager, appWidgetId);
                        }
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                        if (NetworkManager.instance.isConnected()) {
                            sampleMode = true;
                        }
                        widgetManager.refreshPending = !sampleMode;
                    }
                } else {
                    FlipboardWidget.log.info("Widget updated but widget items not available");
                    RemoteViews views;
                    // With no items at all, a tap shows the loading layout and any other update
                    // the sample layout; refreshPending is false when connected and true when
                    // offline, as above.
                    if (itemSelection == 2 || itemSelection == 1) {
                        FlipboardWidget.log.info("creating loading views");
                        views = widget.createLoadingViews(context, appWidgetManager, appWidgetId);
                    } else {
                        FlipboardWidget.log.info("creating sample views");
                        views = widget.createSampleViews(context, appWidgetManager, appWidgetId);
                    }
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                    if (NetworkManager.instance.isConnected()) {
                        sampleMode = true;
                    }
                    widgetManager.refreshPending = !sampleMode;
                }
            } else {
                FlipboardWidget.log.info("no user");
                RemoteViews views = widget.createSampleViews(context, appWidgetManager, appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
            FlipboardWidget.log.debug("updated: %d, %s", Integer.valueOf(appWidgetId), widget.getClass().getName());
        } finally {
            // Closes this start in the service's count whether the update finished or threw.
            this.service.reportDone();
        }
    }
}
