/*
 * Callback interface for timestamped measurement, scan, pose and status events, most tagged with
 * the LocalizerFactory of the located universe; implementers report their active LocalizerType
 * sources and support flush.
 */
package com.daltato.occupancy;

import com.daltato.datarun.config.LocalizerType;
import com.daltato.localizer.PoseObserver;
import com.daltato.localizer.TimedEvent;
import com.daltato.multilocation.LocalizerFactory;

import java.util.Set;

public interface MeasurementListener {
	public void onMeasurement(long timestampNanos, LocalizerType source, LocalizerFactory locatedUniverse);
	
	public void onScan(long timestampNanos, LocalizerFactory locatedUniverse);

	public void onEvent(PoseObserver e);

	public void onStatus(TimedEvent e);
	
	public Set<LocalizerType> getActiveSources();

	public void onUpdate(PoseObserver setNewLatest);

	public void flush();
}
