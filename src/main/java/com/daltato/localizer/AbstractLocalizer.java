/*
 * Queues timed localizer input and forwards observer registration, localizer-type changes and scan
 * resets to a LocalizerIoWrapper, which owns the particle filter and publishes poses. The
 * constructor gives the same queue to the public field and to the LocalizerEventLoop, so events
 * appended by onStatus land in the queue the loop was built with. onScan re-applies the current
 * localizer type before calling the subclass hook onUniverse. flush only calls the subclass hook
 * onReset.
 */
package com.daltato.localizer;

import com.daltato.occupancy.MeasurementListener;
import com.daltato.floor2.FloorInitialization;
import com.daltato.floor2.FloorManager;
import com.daltato.datarun.config.LocalizerType;
import com.daltato.settings.Parameters;
import com.daltato.multilocation.LocalizerFactory;

import java.util.Queue;
import java.util.Set;

/**
 * A localizer that queues timed events and hands them, through its event
 * loop, to a particle filter wrapped by a {@link LocalizerIoWrapper}.
 */
public abstract class AbstractLocalizer implements MeasurementListener {

  /**
   * Shared with the kernel; onStatus appends to it rather than dispatching directly.
   */
  public final Queue<TimedEvent> eventQueue;

  private final LocalizerIoWrapper wrapper;

  protected final LocalizerEventLoop kernel;

  protected AbstractLocalizer(Queue<TimedEvent> queue, FloorManager environmentLoader, Parameters parameters, FloorInitialization slamEnvironmentLoader) {
    eventQueue = queue;
    wrapper = new LocalizerIoWrapper(environmentLoader, parameters, slamEnvironmentLoader);
    // Built last because the loop needs both the queue and the already constructed wrapper.
    kernel = new LocalizerEventLoop(this.eventQueue, wrapper);
  }

  @Override
  public void onEvent(PoseObserver observer) {
    // A null observer is rejected here rather than being stored in the wrapper's lists.
    if (observer == null) {
      throw new AssertionError("observer can't be null");
    }
    wrapper.addObserver(observer);
  }

  @Override
  public void onUpdate(PoseObserver observer) {
    if (observer == null) {
      throw new AssertionError("observer can't be null");
    }

    // Unregisters the observer from both of the wrapper's observer lists.
    wrapper.removeObserver(observer);
  }

  @Override
  public Set<LocalizerType> getActiveSources() {
    return ParticleFilter.localizerTypes();
  }

  public LocalizerType getLocalizerType() { return wrapper.getLocalizerType(); }

  @Override
  public void onMeasurement(long timestampNanos, LocalizerType type, LocalizerFactory locationUniverse) {
    // Builds a new universe index, resets the particle filter to the given type and publishes an
    // estimate at once.
    wrapper.onTypeChanged(timestampNanos, type, locationUniverse);
  }

  protected abstract void onReset();

  protected abstract void onUniverse(LocalizerFactory locationUniverse);

  @Override
  public final void onScan(long timestampNanos, LocalizerFactory locationUniverse) {
    // resets the localizer with the current localizer type
    onMeasurement(timestampNanos, getLocalizerType(), locationUniverse);
    // The subclass hook runs only after the reset, so it sees the freshly initialized filter.
    onUniverse(locationUniverse);
  }

  @Override
  public final void flush() {
    onReset();
  }

  @Override
  public void onStatus(TimedEvent event) {
    // Events are only queued here; nothing reaches the wrapper until the loop handles them.
    eventQueue.add(event);
  }
}
