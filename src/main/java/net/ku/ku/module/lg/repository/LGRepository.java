/*
 * Holds one final reference of any type, fixed at construction.
 */
package net.ku.ku.module.lg.repository;

public class LGRepository<T> {

    public final T instance;

    public LGRepository(T instance){
        this.instance = instance;
    }

}
