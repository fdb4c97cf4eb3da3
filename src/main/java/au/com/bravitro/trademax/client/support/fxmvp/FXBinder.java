/*
 * Loads the FXML that sits next to a class and binds it to a given object, which serves as the
 * controller for every controller request. The loader builds elements through
 * TableViewBuilderFactory, which builds plain TableViews as MyTableView and hands other types to
 * the shared JavaFX builder factory. Builder2 wraps another Builder as a map for FXML: put applies
 * each attribute by reflection to the matching builder method, get hands out collection containers
 * for read-only properties, and build pushes those containers into the builder before building.
 * Load failures surface as RuntimeException; Builder2 logs its failures and carries on.
 */
package au.com.bravitro.trademax.client.support.fxmvp;

import au.com.bravitro.trademax.client.support.guice.GuiceClassUtils;

import com.sun.javafx.fxml.BeanAdapter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Node;
import javafx.util.Builder;
import javafx.util.BuilderFactory;
import javafx.util.Callback;

public class FXBinder {

    /**
     * Map view of a wrapped Builder; only get, containsKey, put and build work, and the other map
     * operations throw UnsupportedOperationException.
     */
    static class Builder2 extends AbstractMap<String, Object> implements Builder {

        private static final Class<?>[] NO_SIG = new Class<?>[0];

        /**
         * Containers created for read-only properties, filled by FXML and passed to the builder in
         * build.
         */
        private final Map<String, Object> containers = new HashMap<>();
        /**
         * Node's properties map, kept aside by put and copied onto the built Node in build.
         */
        private Map<Object, Object> properties;
        private final Builder builder;
        /**
         * Cache from attribute name to builder method; getters and setters cache reflection on the
         * target class.
         */
        private final Map<String, Method> methods = new HashMap<>();
        private final Map<String, Method> getters = new HashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Class<?> targetClass;

        Builder2(Builder builder, Class<?> targetClass) {
            this.builder = builder;
            this.targetClass = targetClass;
        }

        private Method findMethod(String name) {
            // A name whose second letter is upper case gets its first letter capitalised too, e.g.
            // "xAxis" becomes "XAxis", while "prefWidth" stays as it is. The first public builder
            // method with that exact name wins, whatever its parameters.
            if (name.length() > 1 && Character.isUpperCase(name.charAt(1))) {
                name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            }
            for (Method method : builder.getClass().getMethods()) {
                if (method.getName().equals(name)) {
                    return method;
                }
            }
            throw new IllegalArgumentException("Method " + name + " could not be found at class " + builder.getClass().getName());
        }

        public Class<?> getTargetClass() {
            return targetClass;
        }

        @Override
        public Object build() {
            // Containers are pushed through put first, so lists that FXML filled reach the
            // builder's methods before it builds.
            for (Map.Entry<String, Object> entry : containers.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }

            try {
                Object instance = builder.build();
                // The builder doesn't handle "properties", so they are applied to the built node here
                if (properties != null && instance instanceof Node) {
                    ((Node) instance).getProperties().putAll(properties);
                }
                return instance;
            } catch (Exception e) {
                // A failed build is logged and null is returned instead of throwing.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to build instance of "
                        + getTargetClass() + " using " + builder.getClass(), e);
            }
            return null;
        }

        @Override
        public int size() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isEmpty() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean containsKey(Object key) {
            // True only when a container exists or can be made for the key, that is for read-only
            // collection or map properties.
            if (getTemporaryContainer(key.toString()) != null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean containsValue(Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object get(Object key) {
            return getTemporaryContainer(key.toString());
        }

        @Override
        public Object put(String name, Object value) {
            // For a Node target, "properties" is held for build instead of being passed to a
            // builder method.
            if (Node.class.isAssignableFrom(getTargetClass()) && "properties".equals(name)) {
                this.properties = (Map<Object, Object>) value;
                return null; // Hack to accommodate Node interface
            }

            try {
                Method method = methods.get(name);
                if (method == null) {
                    method = findMethod(name);
                    methods.put(name, method);
                }
                try {
                    Class<?> paramType = method.getParameterTypes()[0];
                    // Arrays and collections take either a List or a comma-separated string; e.g.
                    // "a,b,c" for a String[] parameter gives a three-element array, each element
                    // coerced to the component type.
                    if (paramType.isArray()) {
                        List list;
                        if (value instanceof List) {
                            list = (List) value;
                        } else {
                            list = Arrays.asList(value.toString().split(","));
                        }
                        Class<?> componentType = paramType.getComponentType();
                        Object array = Array.newInstance(componentType, list.size());
                        for (int i = 0; i < list.size(); ++i) {
                            Array.set(array, i, BeanAdapter.coerce(list.get(i), componentType));
                        }
                        value = array;
                    } else if (Collection.class.isAssignableFrom(paramType)) {
                        List list;
                        if (value instanceof List) {
                            list = (List) value;
                        } else {
                            list = Arrays.asList(value.toString().split(","));
                        }
                        value = list;
                    }
                    // The value is coerced to the parameter type. Failures here and in the method
                    // lookup are logged, never thrown, and put always returns null.
                    method.invoke(builder, BeanAdapter.coerce(value, paramType));
                } catch (Exception e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "Method " + method.getName() + " failed", e);
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to set "
                        + getTargetClass() + "." + name + " using " + builder.getClass(), e);
            }

            return null;
        }

        Object getReadOnlyProperty(String name) {
            Object container = null;
            // A property already known to have a setter is writable, so no container is made.
            if (setters.get(name) != null) {
                return null;
            }

            Method getter = getters.get(name);
            if (getter == null) {
                // Check if there is a setter
                Method setter = null;
                Class<?> clazz = getTargetClass();
                String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                try {
                    // Reflection looks for get<Name> and then set<Name> taking the getter's return
                    // type. If only the getter exists it is cached with a null setter; if neither
                    // exists nothing is cached, and the lookup repeats on the next call.
                    getter = clazz.getMethod("get" + capitalized);
                    setter = clazz.getMethod("set" + capitalized, getter.getReturnType());
                } catch (Exception e) {
                    // ignore
                }
                if (getter != null) {
                    getters.put(name, getter);
                    setters.put(name, setter); // may be null
                }
                if (setter != null) {
                    // This is a property with write access
                    return null;
                }
            }

            Class<?> type;
            if (getter == null) {
                // Fall back to the parameter type of the builder's method
                Method method = findMethod(name);
                if (method == null) {
                    return null;
                }
                type = method.getParameterTypes()[0];
                if (type.isArray()) {
                    // An array parameter is collected in a List, which put later turns into an
                    // array.
                    type = List.class;
                }
            } else {
                type = getter.getReturnType();
            }

            // The observable checks come before their plain supertypes, so an ObservableList
            // getter gets an observable list and not an ArrayList; any type not matched here gives
            // null and no container.
            if (ObservableMap.class.isAssignableFrom(type)) {
                container = FXCollections.observableMap(new HashMap<>());
            } else if (Map.class.isAssignableFrom(type)) {
                container = new HashMap<>();
            } else if (ObservableList.class.isAssignableFrom(type)) {
                container = FXCollections.observableArrayList();
            } else if (List.class.isAssignableFrom(type)) {
                container = new ArrayList();
            } else if (Set.class.isAssignableFrom(type)) {
                container = new HashSet();
            }
            return container;
        }

        public Object getTemporaryContainer(String key) {
            Object container = containers.get(key);
            if (container == null) {
                // Only non-null containers are cached, so a key with no container is looked up
                // again on each call.
                container = getReadOnlyProperty(key);
                if (container != null) {
                    containers.put(key, container);
                }
            }
            return container;
        }

        @Override
        public Object remove(Object key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void putAll(Map<? extends String, ? extends Object> map) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Set<String> keySet() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Collection<Object> values() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Set<Entry<String, Object>> entrySet() {
            throw new UnsupportedOperationException();
        }
    }


    /**
     * Shared default factory; TableViewBuilderFactory falls back to it for every type it does not
     * replace.
     */
    final static JavaFXBuilderFactory JAVA_FX_BUILDER_FACTORY = new JavaFXBuilderFactory();

    /**
     * Create components in attached UI.
     * @param target Controller instance whose UI is bound
     * @param <T> Node type at this instance root
     * @return Root node
     */
    public static <T extends Node> T createAndBindUi(Object target) {
        // The FXML is located from the target's own class.
        return createAndBindUi(target, target.getClass());
    }

    /**
     * Create components in attached UI.
     * @param target Controller instance whose UI is bound
     * @param targetClass This class will be used to guess FXML instead of target's class
     * @param <T> Node type at this instance root
     * @return Root node
     */
    public static <T extends Node> T createAndBindUi(Object target, Class<?> targetClass) {
        ClassLoader classLoader = targetClass.getClassLoader();
        // The FXML is a resource next to targetClass, named from GuiceClassUtils.getSimpleName
        // plus ".fxml".
        URL location = getFxmlLocation(targetClass);

        FXMLLoader fxmlLoader = new FXMLLoader(location);
        fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory(classLoader));
        fxmlLoader.setClassLoader(classLoader);
        fxmlLoader.setControllerFactory(createControllerFactory(target));
        fxmlLoader.setBuilderFactory(createBuilderFactory());

        try {
            // The return value is the FXML root, cast to the caller's T.
            return fxmlLoader.load();
        } catch (IOException e) {
            // FXML could not be loaded
            throw new RuntimeException(e);
        }
    }

    /**
     * Load the FXML named after the root's class into the given root node, which also acts as the controller.
     *
     * @param root Node instance to bind
     */
    public static void bindRootUi(Node root) {
        Class<? extends Node> rootClass = root.getClass();
        ClassLoader classLoader = rootClass.getClassLoader();
        URL location = getFxmlLocation(rootClass);

        FXMLLoader fxmlLoader = new FXMLLoader(location);
        fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory(classLoader));
        fxmlLoader.setClassLoader(classLoader);
        fxmlLoader.setControllerFactory(createControllerFactory(root));
        // The FXML must be written for an existing root, which it then fills, and root is also the
        // controller.
        fxmlLoader.setRoot(root);
        fxmlLoader.setBuilderFactory(createBuilderFactory());

        try {
            fxmlLoader.load();
        } catch (IOException e) {
            // FXML could not be loaded
            throw new RuntimeException(e);
        }
    }

    private static URL getFxmlLocation(Class<?> targetClass) {
        // The resource is resolved relative to the class's package, e.g. a class simply named Foo
        // looks for Foo.fxml there.
        return targetClass.getResource(GuiceClassUtils.getSimpleName(targetClass) + ".fxml");
    }

    private static BuilderFactory createBuilderFactory() {
        // TableViews declared in FXML are built as MyTableView instances
        return new TableViewBuilderFactory();
    }

    private static Callback<Class<?>, Object> createControllerFactory(final Object controller) {
        return new Callback<Class<?>, Object>() {
            @Override
            public Object call(Class<?> aClass) {
                // Whatever controller class the FXML names, the same instance is returned.
                return controller;
            }
        };
    }
}
