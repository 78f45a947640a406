package com.cyvavio.ruilib.ui;

/** Semantic surface treatments supplied by the active skin. */
public enum SurfaceVariant {
    /** Standard framed container. */
    DEFAULT,
    /** A surface that should read above its neighbours. */
    RAISED,
    /** A recessed surface. */
    INSET,
    /** No frame. */
    PLAIN,
    /** A decorative title plate. */
    TITLE_PLATE
}
