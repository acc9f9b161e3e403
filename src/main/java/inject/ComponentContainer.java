/*
 * Maps each registration's interface class to its provider, filling a HashMap once in the
 * constructor. Registration pairs one class with one provider and exposes both only inside the
 * package.
 */
package inject;

import com.google.firebase.inject.Provider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A simple component container that registers interface mappings to
 * dependencies.
 *
 */
public class ComponentContainer {

  private final Map<Class<?>, Provider<?>> components = new HashMap<>();

  public ComponentContainer(Set<Registration> registrations) {
    for (Registration registration : registrations) {
      // A later registration with the same interface class replaces an earlier one, so which
      // provider wins depends on the set's iteration order.
      components.put(registration.getInterfaceClass(), registration.getProvider());
    }
  }

  public static class Registration {
    private final Class<?> interfaceClass;
    private final Provider<?> provider;

    public Registration(Class<?> interfaceClass, Provider<?> provider) {
      this.interfaceClass = interfaceClass;
      this.provider = provider;
    }

    final Provider<?> getProvider() {
      return provider;
    }

    final Class<?> getInterfaceClass() {
      return interfaceClass;
    }
  }
}
