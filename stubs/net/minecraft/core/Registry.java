// Stand-in for the game's registry: ids to values and back, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
	private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
	private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
	private final ResourceLocation defaultId;

	public Registry(ResourceLocation defaultId) {
		this.defaultId = defaultId;
	}

	public <V extends T> V register(String id, V value) {
		ResourceLocation location = ResourceLocation.parse(id);
		byId.put(location, value);
		byValue.put(value, location);
		return value;
	}

	/** The value for the id, or the default entry for an unknown id. */
	public T get(ResourceLocation id) {
		return byId.getOrDefault(id, byId.get(defaultId));
	}

	public Optional<T> getOptional(ResourceLocation id) {
		return Optional.ofNullable(byId.get(id));
	}

	public ResourceLocation getKey(T value) {
		return byValue.getOrDefault(value, defaultId);
	}
}
