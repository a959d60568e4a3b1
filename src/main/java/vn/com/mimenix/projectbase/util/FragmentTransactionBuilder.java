/*
 * Collects the settings of one fragment transaction through chained setters, each returning the
 * builder, and applies them in commit, which is the only call that touches the FragmentManager.
 * Setters can be called in any order and repeated, and the last value wins. commit sets the
 * arguments first, then the animations, then add or replace, then the back-stack entry, so the
 * fragment already carries its arguments when the manager takes it.
 */
package vn.com.mimenix.projectbase.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Builds and commits a fragment transaction. Defaults: add, no tag, no animation, not on the back
 * stack.
 */
public class FragmentTransactionBuilder {
    public enum TransactionType {
        ADD, REPLACE
    }

    private final int containerId;
    private final FragmentManager fragmentManager;
    private final Fragment fragment;
    private Bundle argument;
    /**
     * All four stay 0 unless set. commit applies custom animations when at least one of them is
     * non-zero, so calling setAnimPop alone still passes 0 for enter and exit.
     */
    private int enter, exit, popEnter, popExit;
    private String tag;
    private TransactionType type = TransactionType.ADD;
    private boolean isAddToBackStack = false;

    public FragmentTransactionBuilder(int containerId, FragmentManager fm, Fragment fragment) {
        this.containerId = containerId;
        this.fragmentManager = fm;
        this.fragment = fragment;
    }

    public FragmentTransactionBuilder setAgument(Bundle bundle) {
        this.argument = bundle;
        return this;
    }

    public FragmentTransactionBuilder setAnim(int enter, int exit) {
        this.enter = enter;
        this.exit = exit;
        return this;
    }

    public FragmentTransactionBuilder setAnimPop(int popEnter, int popExit) {
        this.popEnter = popEnter;
        this.popExit = popExit;
        return this;
    }

    /**
     * The fragment's tag, also the back-stack entry name.
     */
    public FragmentTransactionBuilder setBacktackTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FragmentTransactionBuilder setType(TransactionType type) {
        this.type = type;
        return this;
    }

    public FragmentTransactionBuilder addToBackStack() {
        this.isAddToBackStack = true;
        return this;
    }

    /**
     * @return the back-stack entry id, or a negative number when not added to the back stack
     */
    public int commit() {
        // A null bundle is skipped, so the fragment keeps any arguments it already had.
        if (argument != null)
            fragment.setArguments(argument);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (enter != 0 || exit != 0 || popEnter != 0 || popExit != 0)
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        // Any type other than REPLACE falls through to add, including a null passed to setType.
        if (type == TransactionType.REPLACE)
            transaction.replace(containerId, fragment, tag);
        else
            transaction.add(containerId, fragment, tag);
        if (isAddToBackStack)
            transaction.addToBackStack(tag);
        return transaction.commit();
    }
}
