/*
 * Launches the activity's micPermLauncher for RECORD_AUDIO; the callback registered with that
 * launcher receives the result.
 */
package com.nordavik.app.ui.nextgen

import android.Manifest

internal class RequestMicPermissionAction(private val activity: NextGenMainActivity) : Function0<Unit>
    {
  public override fun invoke(): Unit = activity.micPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
}
