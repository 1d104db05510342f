package net.ku.ku.module.ts.expand;

/**
 * One group of an expandable list: the parent shown in the group's title row and the child shown
 * in its content row.
 */
public class ExpandGroupItemEntity<P, C> {
    private P parent;
    private C child;

    public P getParent() {
        return parent;
    }

    public void setParent(P parent) {
        this.parent = parent;
    }

    public C getChild() {
        return child;
    }

    public void setChild(C child) {
        this.child = child;
    }
}
