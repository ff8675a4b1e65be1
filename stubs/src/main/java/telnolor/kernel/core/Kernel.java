package telnolor.kernel.core;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import telnolor.kernel.beans.Initializable;
import telnolor.kernel.beans.Inject;

/**
 * Stand-in for the server kernel: holds the beans of one cluster node and itself, fills every
 * {@link Inject} field with the bean of its type, then initializes the beans.
 */
public class Kernel {

	private final List<Object> beans = new ArrayList<>(List.of(this));

	public Kernel(Object... instances) {
		beans.addAll(List.of(instances));
		for (Object bean : beans) {
			for (Class<?> cls = bean.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
				for (Field field : cls.getDeclaredFields()) {
					Inject inject = field.getAnnotation(Inject.class);
					if (inject == null) {
						continue;
					}
					Object value = getInstance(field.getType());
					if (value == null && !inject.nullAllowed()) {
						throw new IllegalStateException("No bean for " + field);
					}
					try {
						field.setAccessible(true);
						field.set(bean, value);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		getInstances(Initializable.class).forEach(Initializable::initialize);
	}

	public <T> T getInstance(Class<T> type) {
		return getInstances(type).stream().findFirst().orElse(null);
	}

	public <T> List<T> getInstances(Class<T> type) {
		return beans.stream().filter(type::isInstance).map(type::cast).toList();
	}
}
