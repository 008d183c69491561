// Stand-in for the MaterialDialogs library (com.afollestad.materialdialogs): the dialog button kinds.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
