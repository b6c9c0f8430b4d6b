package com.daltato.service;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.daltato.pose.PoseEstimate;
import com.daltato.localizer.PoseObserver;
import com.daltato.service.data.LocalizerState;

import java.util.Iterator;

/**
 * Re-broadcasts localizer state back to the services registered callback so that they can update
 * their ui with back traffic from the daltato state machine.
 */
class LocalizerStateRelay implements PoseObserver {

  final LocalizerController owner;

  LocalizerStateRelay(LocalizerController owner) {
    this.owner = owner;
  }

  @Override
  public void onPose(PoseEstimate poseEstimate) {
    // Serializes concurrent pose broadcasts. One state object is built per pose and shared by
    // every listener.
    synchronized(this) {
      final LocalizerState state = new LocalizerState(poseEstimate);
      // A DeadObjectException means the listener's process is gone, so it is dropped through the
      // iterator. Any other RemoteException aborts the broadcast for the remaining listeners.
      for (Iterator<LocalizerListener> it = owner.listeners.iterator(); it.hasNext();) {
        LocalizerListener listener = it.next();
        try {
          listener.updateLocalizedState(state);
        } catch (DeadObjectException e) {
          e.printStackTrace();
          it.remove();
        } catch (RemoteException e) {
          // Rethrow to preserve backtrace
          throw new RuntimeException(e);
        }
      }
    }
  }
}
