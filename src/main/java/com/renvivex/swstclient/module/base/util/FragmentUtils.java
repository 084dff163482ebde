package com.renvivex.swstclient.module.base.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment transactions of the main screen; they are committed allowing state loss, so they also
 * run while the activity is stopped.
 */
public class FragmentUtils {

    /**
     * Shows the fragment, adding it to the container first when it is not added yet.
     */
    public static void addOrShow(int containerId, FragmentManager fm, Fragment fragment) {
        addOrShow(containerId, fm.beginTransaction(), fragment);
    }

    public static void showWithAnimation(int containerId, FragmentManager fm, Fragment fragment, int enterAnim, int exitAnim) {
        addOrShow(containerId, fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim), fragment);
    }

    private static void addOrShow(int containerId, FragmentTransaction ft, Fragment fragment) {
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment);
        }
        ft.commitAllowingStateLoss();
    }

    public static void replaceFragment(int containerId, FragmentManager fm, Fragment fragment, String tag) {
        fm.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public static void hide(FragmentManager fm, Fragment fragment) {
        if (fragment.isAdded()) {
            fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    public static void remove(FragmentManager fm, Fragment fragment) {
        if (fragment.isAdded()) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
