package flipboard.sstream;

import flipboard.service.Account;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.FlapCallback;

final class SstreamBroadcastReceiver$3
  implements FlapCallback
{
  final SstreamBroadcastReceiver receiver;
  final User user;
  final String serviceName;
  final String source;
  
  SstreamBroadcastReceiver$3(SstreamBroadcastReceiver receiver, User user, String serviceName, String source)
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
