package com.cyvavio.ruilib.ui;

/** Named text roles used to resolve typography scale from the active theme. */
public enum UiTextStyle {
    /** Compact auxiliary text such as a subtitle or metadata. */
    SMALL,
    /** Default control and body text. */
    BODY,
    /** Section heading text. */
    HEADING,
    /** Root panel title text. */
    TITLE
}
