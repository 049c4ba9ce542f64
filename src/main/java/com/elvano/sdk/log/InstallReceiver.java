/*
 * Records an install event on the first broadcast of an installation; on later broadcasts it only
 * starts an upload of pending records.
 */
package com.elvano.sdk.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      try {
         LogCollector.init(context);
         if (Tools.isInstalled(context)) {
            LogCollector.flush();
            return ;
         }
         LogCollector.init(context);
         LogInfo li = LogInfo.externalNormal("install");
         li.setDescription("install");
         LogCollector.save(li);

         // Set only after the event is queued, so an exception before this line leaves it unset
         // and the next broadcast tries again.
         Tools.setInstalled(context);

      } catch (Exception e) {
      }
   }
}
