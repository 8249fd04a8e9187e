package app.audio.edit;

/**
 * Three UI styles. The constants carry no data.
 */
public enum UiStyle {
    Style1,
    Style2,
    Style3;
}
