/*
 * RxJava Predicate that passes an Action only when its action string equals one of the strings
 * given at construction.
 */
package com.renvivex.swstclient.module.base.component;

import androidx.annotation.NonNull;

import com.renvivex.swstclient.module.base.component.action.Action;

import io.reactivex.functions.Predicate;

public class ActionFilter implements Predicate<Action> {
    final String[] actions;

    public ActionFilter(@NonNull String... actions) {
        this.actions = actions;
    }

    @Override
    public boolean test(Action action) throws Exception {
        // Each stored string is compared with equals. With new ActionFilter("a", "b"), an action
        // "b" passes and "c" fails; an empty array rejects every Action, and a null entry throws.
        for (String a : actions) {
            if (a.equals(action.getAction())) {
                return true;
            }
        }
        return false;
    }
}
