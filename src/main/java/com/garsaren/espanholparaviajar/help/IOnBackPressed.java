package com.garsaren.espanholparaviajar.help;

public interface IOnBackPressed {
    /**
     * @return true when the fragment handled the back press itself.
     */
    boolean onBackPressed();
}
