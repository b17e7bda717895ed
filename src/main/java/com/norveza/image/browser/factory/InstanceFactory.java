package com.norveza.image.browser.factory;

/**
 * Creates instances of the given class by reflection.
 */
public class InstanceFactory<T> implements Factory<T> {

    private Class<? extends T> clazz;

    public InstanceFactory(Class<? extends T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        // The class needs an accessible no-argument constructor, or this throws.
        return clazz.newInstance();
    }

}
