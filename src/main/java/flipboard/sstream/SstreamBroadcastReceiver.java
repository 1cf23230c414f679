/*
 * Syncs the app's user with identity data sent by a broadcast: a user id, a tuuid, the service
 * signed in to, an optional OAuth token and optional category names. When a token is present it is
 * first converted asynchronously, and syncUser runs from ConvertTokenCallback with the returned
 * ids. Without a token, syncUser runs directly, but only when both uid and tuuid arrived. syncUser
 * either keeps the app's existing uid or sets up a new user and adds a section for the service. It
 * also adds sections for first-run choices that match the broadcast categories. The receiver's
 * oauthToken field, set on each broadcast, changes how a new user is prepared.
 */
package flipboard.sstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FLObject;
import flipboard.model.FirstRunSection;
import flipboard.service.Account;
import flipboard.service.ConvertTokenRequest;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SstreamBroadcastReceiver
  extends BroadcastReceiver
{
  public static final Log log = Log.getLog("sstream");
  /**
   * Token of the most recent broadcast. syncUser reads it to skip prepareUserSetup when the user
   * came from a token conversion.
   */
  private String oauthToken = null;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String uid = intent.getStringExtra("uid");
    String tuuid = intent.getStringExtra("tuuid");
    String serviceName = intent.getStringExtra("logged_in_to_service");
    this.oauthToken = intent.getStringExtra("oauth_token");
    // Categories are collected only when sync_categories is true. They are lowercased with
    // Locale.US so they match the lowercased first-run titles in syncUser.
    List<String> categories = new ArrayList<>();
    if (intent.getBooleanExtra("sync_categories", false))
    {
      ArrayList<String> categoryExtras = intent.getStringArrayListExtra("news_stream_categories");
      if (categoryExtras != null)
      {
        for (String category : categoryExtras)
        {
          categories.add(category.toLowerCase(Locale.US));
        }
      }
    }
    String redactedTuuid = Log.redact(6, tuuid);
    String redactedToken = Log.redact(6, this.oauthToken);
    Log.log(Log.Level.DEBUG, "api broadcast received, uid: %s, tuuid %s, serviceName %s, oauthToken %s", uid, redactedTuuid, serviceName, redactedToken);
    User user = FlipboardManager.instance.user;
    // A token takes priority over uid and tuuid. Without a token, the manager's current udid is
    // passed along with the broadcast ids.
    if (this.oauthToken != null)
    {
      Log.log(Log.Level.DEBUG, "Converting token to userid, session id tuple ...");
      new ConvertTokenRequest(FlipboardManager.instance, user).send(this.oauthToken, new ConvertTokenCallback(this, user, serviceName, categories));
      return;
    }
    if ((uid != null) && (tuuid != null))
    {
      Log.log(Log.Level.DEBUG, "Received userid without authtoken, session id tuple, now sync user ...");
      syncUser(user, uid, FlipboardManager.instance.udid, tuuid, serviceName, categories);
      return;
    }
    Log.log(Log.Level.ERROR, "no user info found to sync user state");
  }
  
  final void syncUser(User user, String uid, String udid, String tuuid, String serviceName, List<String> categories)
  {
    if (user.hasValidUid())
    {
      // If the app already has a valid uid and the incoming uid is null or different, the app
      // keeps its own uid and sends a sync intent carrying its uid and tuuid back. No service is
      // added in that case.
      if ((uid == null) || (!user.uid.equals(uid)))
      {
        String redactedUid = Log.redact(3, uid);
        Log.log(Log.Level.DEBUG, "Userid synced from api is %s, but app already has userid %s, fire SStream intent to sync app userid %s", redactedUid, user.uid, user.uid);
        FlipboardUtil.sendSstreamSyncIntent(user.uid, FlipboardManager.instance.tuuid, null, false);
        return;
      }
      addService(user, serviceName, "sstream_default");
      Log.log(Log.Level.DEBUG, "Userid synced from api is the same as app userid. Add new service %s", serviceName);
      return;
    }
    Log.log(Log.Level.DEBUG, "App does not have userid yet. Setting it up ...");
    if (this.oauthToken == null) {
      FlipboardManager.instance.prepareUserSetup();
    }
    // A null uid or "0" sets up no user, but the category step below still runs.
    if ((uid != null) && (!uid.equals("0")))
    {
      FlipboardManager.instance.registerUser(user);
      // The tuuid and udid are stored in "uid-prefs" and set on the manager before setUid and
      // fetchUserInfo run.
      FlipboardApplication.instance.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE).edit().putString("tuuid", tuuid).putString("udid", udid).apply();
      FlipboardManager tuuidManager = FlipboardManager.instance;
      if ("Sstream".equalsIgnoreCase("Sstream")) {
        tuuidManager.tuuid = tuuid;
      }
      FlipboardManager udidManager = FlipboardManager.instance;
      if ("Sstream".equalsIgnoreCase("Sstream")) {
        udidManager.udid = udid;
      }
      user.setUid(uid);
      user.fetchUserInfo(new NewUserInfoCallback(this, user, serviceName));
      log.debug("SstreamBroadcastReceiver: Down sync");
    }
    if ((categories != null) && (categories.size() > 0))
    {
      ConfigFirstLaunch firstLaunch = FlipboardManager.instance.getFirstLaunchConfig();
      if (firstLaunch != null)
      {
        int addedCount = 0;
        if (!categories.isEmpty())
        {
          // Example: categories that match two first-run titles add two auto-added sections, then
          // call addFirstRunSections(firstLaunch, 2, ...). Three or more matches return without
          // that call.
          for (FirstRunSection firstRunSection : firstLaunch.SectionsToChooseFrom)
          {
            if (categories.contains(firstRunSection.title.toLowerCase(Locale.US)))
            {
              Section section = new Section(firstRunSection, firstRunSection.title);
              user.addSection(section, true, true, "sstream_default");
              section.autoAdded = true;
              addedCount++;
            }
          }
          if (addedCount >= 3) {
            return;
          }
        }
        user.addFirstRunSections(firstLaunch, addedCount, "sstream_default");
      }
    }
  }
  
  /**
   * Nothing happens when the service name is null. Otherwise the section is added only after user
   * info is fetched, by AddServiceCallback.
   */
  final void addService(User user, String serviceName, String source)
  {
    if (serviceName != null) {
      user.fetchUserInfo(new AddServiceCallback(this, user, serviceName, source));
    }
  }

  /**
   * Carries the broadcast's user, service name and categories across the asynchronous token
   * conversion. A failure is only logged and nothing is synced.
   */
  static final class ConvertTokenCallback
    implements FlapCallback
  {
    final SstreamBroadcastReceiver receiver;
    final User user;
    final String serviceName;
    final List categories;

    ConvertTokenCallback(SstreamBroadcastReceiver receiver, User user, String serviceName, List categories)
    {
      this.receiver = receiver;
      this.user = user;
      this.serviceName = serviceName;
      this.categories = categories;
    }

    @Override
    public final void notifyFailure(String message)
    {
      Log.main.error("ConvertToken failure %s", message);
      Log.log(Log.Level.ERROR, "ConvertToken failure %s", message);
    }

    @Override
    public final void notifySuccess(Object result)
    {
      // The result is cast to FLObject. Any of the three ids may be null, and each is passed to
      // syncUser as is.
      FLObject response = (FLObject)result;
      Log.main.info("ConvertToken success %s", response);
      String userid = response.getString("userid");
      String udid = response.getString("udid");
      String tuuid = response.getString("tuuid");
      Log.log(Log.Level.DEBUG, "ConvertToken success. Userid is %s", userid);
      this.receiver.syncUser(this.user, userid, udid, tuuid, this.serviceName, this.categories);
    }
  }

  /**
   * The user info of a user newly set up from the broadcast has arrived: the service the user signed
   * in to becomes a section, as {@link AddServiceCallback} does for a known user.
   */
  static final class NewUserInfoCallback implements FlapCallback {
    final SstreamBroadcastReceiver receiver;
    final User user;
    final String serviceName;

    NewUserInfoCallback(SstreamBroadcastReceiver receiver, User user, String serviceName) {
      this.receiver = receiver;
      this.user = user;
      this.serviceName = serviceName;
    }

    @Override
    public final void notifySuccess(Object result) {
      SstreamBroadcastReceiver.log.debug("user info synced for new user, service %s", serviceName);
      // Reuses AddServiceCallback's success path at once with the same result and the
      // "sstream_default" source.
      if (serviceName != null) {
        new AddServiceCallback(receiver, user, serviceName, "sstream_default").notifySuccess(result);
      }
    }

    @Override
    public final void notifyFailure(String message) {
      Log.log(Log.Level.ERROR, "user info sync failed: %s", message);
    }
  }

  /**
   * Once user info arrives, adds the account's service as an auto-added section with the given
   * source. A fetch failure is ignored, and a user with no account for the service gets no
   * section.
   */
  static final class AddServiceCallback
    implements FlapCallback
  {
    final SstreamBroadcastReceiver receiver;
    final User user;
    final String serviceName;
    final String source;

    AddServiceCallback(SstreamBroadcastReceiver receiver, User user, String serviceName, String source)
    {
      this.receiver = receiver;
      this.user = user;
      this.serviceName = serviceName;
      this.source = source;
    }

    @Override
    public final void notifyFailure(String message) {}

    @Override
    public final void notifySuccess(Object result)
    {
      Account account = this.user.getAccount(this.serviceName);
      if (account != null)
      {
        Section section = new Section(account.getService(), null, account.getService(), null, false);
        section.autoAdded = true;
        this.user.addSection(section, true, true, this.source);
      }
    }
  }
}
