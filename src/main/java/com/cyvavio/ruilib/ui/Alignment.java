/*
 * Chooses where content sits along one axis, or whether it fills it.
 */
package com.cyvavio.ruilib.ui;

public enum Alignment {
    START,
    CENTER,
    END,
    STRETCH
}
