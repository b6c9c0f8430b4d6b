/*
 * Holds either a MultiLocationSet or a single LocationConfiguration and builds the matching
 * localizer: an AutoSwitchingLocalizer for a set, or a plain FloorConfigIndex for one location.
 * getLocationMap, label and description branch on the same choice. Floors are keyed by
 * FloorConfigIndex.floorKeyOf.
 */
package com.daltato.multilocation;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.labels.Labeled;
import com.daltato.localizer.FloorConfigIndex;
import com.daltato.settings.Parameters;

import java.util.Collections;
import java.util.Map;

/**
 * Cover class for FloorConfigIndex: produces a localizer for either a single location or a set of
 * locations.
 */
public class LocalizerFactory implements Labeled {
	private final MultiLocationSet multiLocationSet;
	private final LocationConfiguration singleLocation;

	public LocalizerFactory(MultiLocationSet universe) {
		this.multiLocationSet = universe;
		this.singleLocation = null;
	}

	public LocalizerFactory(LocationConfiguration singleLocation) {
		this.multiLocationSet = null;
		this.singleLocation = singleLocation;
	}

	public FloorConfigIndex createLocalizer(Parameters params) {
		// Each constructor nulls the other field, but passing null leaves both null, which reaches
		// the final else branch instead.
		if (multiLocationSet != null && singleLocation != null) {
			throw new AssertionError(
					"This should be impossible. There are only two constructors for this class and "
							+ "each one initializes only one of the two fields and sets the other "
							+ "to null.");
		}

		FloorConfigIndex localizer;
		if (multiLocationSet != null) {
			localizer = new AutoSwitchingLocalizer(multiLocationSet, params);
		} else if (singleLocation != null) {
			localizer = new FloorConfigIndex(singleLocation);
		} else {
			throw new AssertionError(
					"This should be impossible. Both constructors initialize at least one of the "
							+ "two fields.");
		}
		return localizer;
	}

	public Map<String, FloorConfiguration> getLocationMap() {
		Map<String, FloorConfiguration> result;
		if (multiLocationSet == null) {
			// getOnlyElement throws if the single location has zero or several floor
			// configurations.
			FloorConfiguration floorConfig = Iterables.getOnlyElement(singleLocation.floorConfigurations);
			result = Collections.singletonMap(FloorConfigIndex.floorKeyOf(floorConfig), floorConfig);
		} else {
			// Lists every configuration in the set, not only those currently matched; duplicate
			// keys keep the later configuration.
			result = Maps.newHashMap();
			for (FloorConfiguration floorConfig : multiLocationSet.configs) {
				result.put(FloorConfigIndex.floorKeyOf(floorConfig), floorConfig);
			}
		}
		return result;
	}

	@Override
	public String label() {
		// For a set, ids are joined with newlines, e.g. ids "a" and "b" give "a\nb".
		return multiLocationSet == null ? singleLocation.id : Joiner.on("\n").join(multiLocationSet.metadata.locationConfigIds);
	}
	
	@Override
	public String description() {
		return multiLocationSet == null ? singleLocation.locationGroupId : multiLocationSet.metadata.id;
	}
	
	/**
	 * False for the multi-location case, since that constructor sets singleLocation to null.
	 */
	public boolean isSingleLocation() {
		return singleLocation != null;
	}

	@Override
	public String toString() {
		return label();
	}
}
