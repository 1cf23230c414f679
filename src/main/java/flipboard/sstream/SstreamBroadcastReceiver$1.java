package flipboard.sstream;

import flipboard.model.FLObject;
import flipboard.service.User;
import flipboard.service.FlapCallback;
import flipboard.util.Log;

import java.util.List;

final class SstreamBroadcastReceiver$1
  implements FlapCallback
{
  final SstreamBroadcastReceiver receiver;
  final User user;
  final String serviceName;
  final List categories;
  
  SstreamBroadcastReceiver$1(SstreamBroadcastReceiver receiver, User user, String serviceName, List categories)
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
    FLObject response = (FLObject)result;
    Log.main.info("ConvertToken success %s", response);
    String userid = response.getString("userid");
    String udid = response.getString("udid");
    String tuuid = response.getString("tuuid");
    Log.log(Log.Level.DEBUG, "ConvertToken success. Userid is %s", userid);
    this.receiver.syncUser(this.user, userid, udid, tuuid, this.serviceName, this.categories);
  }
}
