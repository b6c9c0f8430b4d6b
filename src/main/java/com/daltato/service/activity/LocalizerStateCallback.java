package com.daltato.service.activity;

import android.os.RemoteException;

import com.daltato.pose.PoseEstimate;
import com.daltato.service.LocalizerListener;
import com.daltato.service.data.LocalizerState;

/**
 * Passes localizer state updates to the activity on the UI thread.
 *
 */
class LocalizerStateCallback extends LocalizerListener.LocalizerListenerStub {
  /**
   * updateLocalizedState arrives on a binder thread, and views may only be changed on the main
   * thread.
   */
  final LocalizerPreferencesActivity activity;
  
  LocalizerStateCallback(LocalizerPreferencesActivity activity) {
    this.activity = activity;
  }
  
  /*
   * Take the new pose from the update callback and share it to the UI thread.
   * @see com.daltato.service.LocalizerListener$LocalizerListenerStub#updateLocalizedState(com.daltato.service.data.LocalizerState)
   */
  @Override public void updateLocalizedState(LocalizerState localizerState)
      throws RemoteException {
    // The pose is read once and captured in a final local, so the posted runnable shows this
    // update's pose.
    final PoseEstimate pose = localizerState.poseEstimate;
    activity.handler.post(new Runnable() {
      @Override public void run() {
        activity.showPose(pose);
      }
    });
  }
}
